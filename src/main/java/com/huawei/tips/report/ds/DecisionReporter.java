/*
 * Sends analytics events to a separate decision service over AIDL, binding to it lazily from a
 * background thread. Public report methods turn a DsEvent into a parameter map under a fixed
 * action name, and reportInternal queues each map on ThreadPool's serial executor;
 * ExecuteEventTask then binds if needed and calls executeEvent. The ServiceConnection callbacks
 * and bindDecisionService share decisionService and connectedLatch: a connection sets the service
 * and releases the latch, while a lost binding or a failed wait clears the service and installs a
 * fresh latch for the next attempt.
 */
package com.huawei.tips.report.ds;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import recsys.decision.aidl.api.IDecisionCallback;
import recsys.decision.aidl.api.IDecisionService;

import com.huawei.android.os.UserHandleEx;
import com.huawei.tips.base.BaseApp;
import com.huawei.tips.base.ThreadPool;
import com.huawei.tips.base.util.CollectionUtils;
import com.huawei.tips.base.util.LogUtils;
import com.huawei.tips.base.util.TextUtils2;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Report infomartion to decision system by aidl
 */
public class DecisionReporter {
    /**
     * Has a count of one and is released once per connection. It is replaced with a new,
     * unreleased latch whenever the binding is lost or a wait fails.
     */
    private CountDownLatch connectedLatch;

    private IDecisionService decisionService;

    /**
     * Binder callbacks arrive on the application's main thread, while ExecuteEventTask reads
     * decisionService on the serial executor thread.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onBindingDied(ComponentName name) {
            LogUtils.warn("onBindingDied: " + name);
            decisionService = null;
            connectedLatch = new CountDownLatch(1);
        }

        @Override
        public void onNullBinding(ComponentName name) {
            LogUtils.warn("onNullBinding: " + name);
            decisionService = null;
            connectedLatch = new CountDownLatch(1);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.warn("onServiceConnected: " + name);
            decisionService = IDecisionService.Stub.asInterface(service);
            // Releases a bindDecisionService call that is waiting on the serial executor thread.
            connectedLatch.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.warn("onServiceDisconnected: " + name);
            decisionService = null;
            connectedLatch = new CountDownLatch(1);
        }
    };

    private DecisionReporter() {
        connectedLatch = new CountDownLatch(1);
    }

    /**
     * The holder class is initialized on the first call, so the instance is created lazily and
     * exactly once.
     */
    public static DecisionReporter getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void reportEvent(String action, Map<String, Object> params) {
        reportInternal(action, TextUtils2.empty(), params, null);
    }

    public void reportDlgRecommend(DsEvent dsEvent) {
        if (Objects.isNull(dsEvent)) {
            return;
        }

        reportEvent(
            "com.huawei.tips.intent.action.DlgRecommend", dsEvent.toParamMap());
    }

    public void reportRecResult(DsEvent dsEvent) {
        if (Objects.isNull(dsEvent)) {
            return;
        }

        // An empty business category sends the plain parameter map as UE_DATA_RECOMMENDED;
        // otherwise the map with the result key goes out as REC_RESULT. Example: bizCategory "x"
        // with result "success" sends feature_id, type, op, bizCategory and result, plus the id
        // and category that reportInternal adds.
        if (dsEvent.isBizCategoryEmpty()) {
            reportEvent("com.huawei.tips.intent.action.UE_DATA_RECOMMENDED", dsEvent.toParamMap());
        } else {
            reportEvent(
                "com.huawei.tips.intent.action.REC_RESULT", dsEvent.toResultMap());
        }
    }

    public void reportUserOperation(DsEvent dsEvent) {
        if (Objects.isNull(dsEvent)) {
            return;
        }

        reportEvent(
            "com.huawei.tips.intent.action.UE_DATA_USER_OPERATION", dsEvent.toParamMap());
    }

    public void sendHighlightFeatures(Context ctx, String eventItem) {
        if (Objects.isNull(ctx) || TextUtils2.isEmpty(eventItem)) {
            LogUtils.warn("ctx null ");
            return;
        }
        // The empty DsEvent has no feature id, so toParamMap returns an empty map and the
        // DlgRecommend event carries only the id and category keys added by reportInternal.
        reportDlgRecommend(DsEvent.builder().build());

        Intent intent = new Intent("com.huawei.recsys.alarm.HIGHLIGHT_FEATURES_REC")
            .setPackage("com.huawei.recsys")
            .putExtra("eventItem", eventItem)
            .putExtra("eventOperator", "Recommended");
        try {
            // Only receivers holding the SHOW_TIPS permission get the broadcast; a
            // SecurityException is logged rather than thrown.
            ctx.sendBroadcastAsUser(intent, UserHandleEx.getUserHandle(-2), "com.huawei.tips.permission.SHOW_TIPS");
        } catch (SecurityException e) {
            LogUtils.error("permission deny");
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
    }

    private void reportInternal(String action, String id, Map<String, Object> params,
            IDecisionCallback callback) {
        // Copies params into an insertion-ordered map, so the caller's map is left unmodified and
        // a null map simply adds nothing.
        Map<String, Object> map = CollectionUtils.newLinkedHashMap();
        Optional.ofNullable(params).ifPresent(map::putAll);
        // A null id is stored as the empty string, so the id key is always present.
        map.put("id", TextUtils2.isEmpty(id) ? TextUtils2.empty() : id);
        // category is added whenever the action differs from the id; reportEvent never passes an
        // id.
        if (!Objects.equals(action, id)) {
            map.put("category", action);
        }
        // Queued on the single serial thread, so events reach the service in order and the bind
        // wait of up to 5 seconds never runs on the caller's thread.
        ThreadPool.getSerialExecutor().execute(new ExecuteEventTask(map, callback));
    }

    /**
     * Task to execute decision report
     */
    private class ExecuteEventTask implements Runnable {
        private IDecisionCallback callback;

        private Map<String, Object> params;

        ExecuteEventTask(Map<String, Object> params, IDecisionCallback callback) {
            this.params = params;
            this.callback = callback;
        }

        @Override
        public void run() {
            // Binds only when no service is held; bindDecisionService blocks for up to 5 seconds
            // waiting for the connection.
            if (decisionService == null) {
                bindDecisionService();
            }

            // If the bind did not connect in time, this event is dropped; the next task tries
            // binding again.
            if (decisionService == null) {
                LogUtils.warn("decision report aidl could not connected!");
                return;
            }

            try {
                decisionService.executeEvent(params, callback);
                LogUtils.info("Successful executeEvent.");
            } catch (RemoteException e) {
                LogUtils.error("RemoteException: executeEvent failed");
            } catch (Exception e) {
                LogUtils.logThrowable(e);
            }
        }
    }

    private void bindDecisionService() {
        Intent intent = new Intent("com.huawei.recsys.decision.action.BIND_DECISION_SERVICE")
            .setPackage("com.huawei.recsys");
        try {
            BaseApp.getApplication().bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            LogUtils.error("SecurityException");
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
        try {
            // This wait must stay off the main thread, because onServiceConnected is delivered
            // there and could not run while the main thread is blocked. On timeout, a new latch
            // replaces the current one so the next bind waits for a fresh connection.
            if (!connectedLatch.await(5L, TimeUnit.SECONDS)) {
                connectedLatch = new CountDownLatch(1);
            }
        } catch (InterruptedException e) {
            LogUtils.error("InterruptedException");
            connectedLatch = new CountDownLatch(1);
        } catch (Exception e) {
            connectedLatch = new CountDownLatch(1);
            LogUtils.logThrowable(e);
        }
    }

    /**
     * SingletonHolder
     */
    private static class SingletonHolder {
        private static final DecisionReporter INSTANCE = new DecisionReporter();
    }
}
