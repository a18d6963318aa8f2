/*
 * Stand-in for the decision service's binder interface: executeEvent hands one event map to the
 * service. Stub is a Binder that serves the interface in-process; asInterface returns the local
 * Stub behind a binder and null for a binder without one (no cross-process proxy is needed,
 * because a run binds the service in the same process).
 */
package recsys.decision.aidl.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

public interface IDecisionService extends IInterface {
    void executeEvent(Map<String, Object> params, IDecisionCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IDecisionService {
        private static final String DESCRIPTOR = "recsys.decision.aidl.api.IDecisionService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDecisionService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IDecisionService ? (IDecisionService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
