/*
 * Registers this app's RecSys rules after binding to the RecSys service. doWork only starts the
 * binding and returns success at once; the actual registration runs later in onConnect. That
 * callback first registers with no rules as a check and, when the check yields -2, registers the
 * text of the rules.json asset instead. serviceBound records that doWork bound the service, so
 * registration releases and unbinds the client only while that flag is set.
 */
package com.huawei.tips.receiver;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import recsys.sdk.client.RecSysClient;
import recsys.sdk.client.listener.RecSysListener;

import com.huawei.tips.base.util.LogUtils;
import com.huawei.tips.base.util.TextUtils2;
import com.huawei.tips.common.utils.PackageUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

import okio.BufferedSource;
import okio.Okio;

/**
 * 在RecSysClient连接时，从资源文件中读取RecSys规则，传给RecSysClient注册。
 */
public class KnockRegisterWork extends Worker implements RecSysListener {
    private static final String RULES_JSON_FILE_NAME = "rules.json";

    private Context context;

    private boolean serviceBound = false;

    public KnockRegisterWork(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    /**
     * Reads the whole asset as UTF-8. Try-with-resources closes the buffered source and the
     * stream, and any failure yields an empty string.
     */
    private String readAssetText(Context context, String path) {
        String assetText;
        try (InputStream inputStream = context.getResources().getAssets().open(path);
             BufferedSource source = Okio.buffer(Okio.source(inputStream))) {
            assetText = source.readUtf8();
        } catch (IOException e) {
            assetText = TextUtils2.empty();
            LogUtils.error("IOException");
        } catch (Exception e) {
            assetText = TextUtils2.empty();
            LogUtils.logThrowable(e);
        }
        return assetText;
    }

    /**
     * The code argument only lets this method fit Optional.map; it is ignored.
     */
    private String loadRulesJson(Integer code) {
        return readAssetText(context, RULES_JSON_FILE_NAME);
    }

    private void registerRules() {
        LogUtils.info("regRules");
        RecSysClient recSysClient = RecSysClient.getInstance();
        int checkResult = recSysClient.register("tips", null, 0);
        LogUtils.info("checkResult = " + checkResult);
        // -2: no rule registered yet
        Optional.ofNullable(checkResult)
                .filter(v -> v == -2)
                .map(this::loadRulesJson)
                .ifPresent(rules -> {
                    LogUtils.info("rule.json:" + rules);
                    final int result = RecSysClient.getInstance().register("tips", rules, 0);
                    LogUtils.info("result:" + result);
                });
        // Runs whether or not rules were registered, ending the binding that doWork opened.
        unregisterIfBound();
    }

    private void unregisterIfBound() {
        if (serviceBound) {
            LogUtils.info("unbind service");
            RecSysClient.getInstance().release();
            RecSysClient.getInstance().unbindService();
            serviceBound = false;
        }
    }

    @Override
    public void onConnect() {
        LogUtils.info("onConnect");
        registerRules();
    }

    @Override
    public void onDisconnect() {
        LogUtils.info("onDisConnect");
    }

    @Override
    public Result doWork() {
        // Without the RecSys package nothing binds and onConnect never fires, yet the work still
        // reports success.
        if (PackageUtils.isPackageInstalled(context, "com.huawei.recsys")) {
            RecSysClient.getInstance().init(context);
            RecSysClient.getInstance().setListener(KnockRegisterWork.this);
            RecSysClient.getInstance().bindService();
            // Set after bindService so that unregisterIfBound later knows there is a binding to
            // close.
            serviceBound = true;
        }
        return Result.success();
    }
}
