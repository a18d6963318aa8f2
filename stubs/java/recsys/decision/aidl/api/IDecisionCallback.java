/*
 * Stand-in for the decision service's callback interface: the type the reporter passes along
 * with each event (always null from this app).
 */
package recsys.decision.aidl.api;

import android.os.IInterface;

public interface IDecisionCallback extends IInterface {
}
