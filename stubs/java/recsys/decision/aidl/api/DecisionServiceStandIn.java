/*
 * Stand-in for the decision service of the recommendation-system app: a binder a run or a test
 * serves for the reporter's bind (e.g. with Robolectric's
 * ShadowApplication.setComponentNameAndServiceForBindService). It keeps every event map it
 * receives in events and logs it.
 */
package recsys.decision.aidl.api;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DecisionServiceStandIn extends IDecisionService.Stub {
    private static final String TAG = "DecisionService";

    public final List<Map<String, Object>> events = new CopyOnWriteArrayList<>();

    @Override
    public void executeEvent(Map<String, Object> params, IDecisionCallback callback) {
        Map<String, Object> event = new LinkedHashMap<>(params);
        events.add(event);
        Log.i(TAG, "executeEvent: " + event);
    }
}
