/*
 * Stand-in for the recommendation-system app's client: it keeps the rules registered per name in
 * memory instead of in that app. bindService reports onConnect on the main thread, as a service
 * connection would; register with no rules asks whether rules are registered (-2: none yet, 0:
 * yes), register with rules stores them and answers 0.
 */
package recsys.sdk.client;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import recsys.sdk.client.listener.RecSysListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class RecSysClient {
    private static final String TAG = "RecSysClient";

    private static final RecSysClient INSTANCE = new RecSysClient();

    private final Map<String, String> rules = new ConcurrentHashMap<>();

    private volatile Handler handler;

    private volatile RecSysListener listener;

    private RecSysClient() {
    }

    public static RecSysClient getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    public void setListener(RecSysListener recSysListener) {
        listener = recSysListener;
    }

    public void bindService() {
        handler.post(() -> {
            RecSysListener current = listener;
            if (current != null) {
                current.onConnect();
            }
        });
    }

    public int register(String name, String ruleJson, int flags) {
        if (TextUtils.isEmpty(ruleJson)) {
            return rules.containsKey(name) ? 0 : -2;
        }
        rules.put(name, ruleJson);
        Log.i(TAG, "registered rules of " + name + ": " + ruleJson.length() + " chars");
        return 0;
    }

    public void release() {
        listener = null;
    }

    public void unbindService() {
        Handler current = handler;
        if (current != null) {
            current.removeCallbacksAndMessages(null);
        }
    }
}
