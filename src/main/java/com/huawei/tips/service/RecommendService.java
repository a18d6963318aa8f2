/*
 * Exposes a bound service through which callers ask for a tip to be shown or an event to be
 * reported, and which also acts on an action carried in the bind intent. Each binder call packs
 * its arguments into an IntentParser tagged with jump source "recommend" and hands a
 * RecommendTipsTask to the shared IO executor, so the binder thread returns at once. On bind, the
 * intent extras are wrapped, tagged the same way and routed by their action string either to a
 * recommend task or to a RulesVersionTask. The binder is returned whatever the action was.
 */
package com.huawei.tips.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.huawei.secure.android.common.intent.SafeBundle;
import com.huawei.secure.android.common.intent.SafeIntent;
import com.huawei.tips.ITipsInterface;
import com.huawei.tips.base.ThreadPool;
import com.huawei.tips.base.util.LogUtils;
import com.huawei.tips.intent.IntentParser;

public class RecommendService extends IntentService {

    /**
     * Arguments are mapped by position: the caller's package becomes the parser action, the
     * caller's action becomes its type, and the value becomes its feature id.
     */
    private ITipsInterface.Stub binder =
            new ITipsInterface.Stub() {

                @Override
                public void showTip(
                        String fromPackage, String action, String value, String groupId) {
                    IntentParser.IntentParserBuilder builder = IntentParser.builder();
                    builder.setAction(fromPackage);
                    builder.setType(action);
                    builder.setFeatureId(value);
                    builder.setExtParams(groupId);
                    builder.setJumpSource("recommend");

                    IntentParser tipIntent = builder.build();
                    ThreadPool.getIoExecutor()
                            .execute(new RecommendTipsTask(RecommendService.this, tipIntent));
                }

                // Works like showTip but takes no group id, so ext params stay unset. Both calls
                // end in the same task class.
                @Override
                public void reportEvent(String fromPackage, String action, String value) {
                    IntentParser.IntentParserBuilder builder = IntentParser.builder();
                    builder.setAction(fromPackage);
                    builder.setType(action);
                    builder.setFeatureId(value);
                    builder.setJumpSource("recommend");

                    IntentParser tipIntent = builder.build();
                    ThreadPool.getIoExecutor()
                            .execute(new RecommendTipsTask(RecommendService.this, tipIntent));
                }
            };

    /**
     * IntentService requires a pass a parameter of worker name in the construct's method, generally
     * the worker name is the name of IntentServer.
     */
    public RecommendService() {
        super("RecommendService");
        setIntentRedelivery(true);
    }

    private void handleAction(SafeBundle intentBundle, String action) {
        // String.valueOf turns a null action into "null", so a bind intent without the action
        // extra falls to the default branch instead of throwing.
        switch (String.valueOf(action)) {
            case "com.huawei.tips.RecommendTips":
                // When the bundle does not parse, the Optional is empty and no task starts.
                IntentParser.parseRecommendBundle(intentBundle)
                        .ifPresent(tipsIntent -> startRecommendTask(tipsIntent));
                break;
            case "com.huawei.tips.QueryRulesVersionUri":
                ThreadPool.getIoExecutor()
                        .execute(
                                new RulesVersionTask(
                                        this,
                                        intentBundle.getString("recommendVersionArea")));
                break;
            default:
                LogUtils.info("Not support this action: " + action);
                break;
        }
    }

    private void startRecommendTask(IntentParser intent) {
        ThreadPool.getIoExecutor().execute(new RecommendTipsTask(this, intent));
    }

    @Override
    protected void onHandleIntent(Intent intent) {}

    /**
     * Handles the action carried by the bind intent.
     *
     * @return IBinder object
     */
    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.info("Service bind success.");

        SafeIntent safeIntent = new SafeIntent(intent);
        Bundle raw = safeIntent.getExtras();
        SafeBundle intentBundle = new SafeBundle(raw);
        // This is added before dispatch so the recommend parser sees the same jump source as
        // binder calls.
        intentBundle.putString("jump_source", "recommend");
        String action = intentBundle.getString("extra.__action");
        handleAction(intentBundle, action);

        return binder;
    }
}
