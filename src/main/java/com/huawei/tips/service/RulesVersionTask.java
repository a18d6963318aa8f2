/*
 * Answers a rules-version query for an area. It schedules a random resource download, then gets
 * the bundled rules file for the "china" or "oversea" area through RulesFileHelper, either copied
 * fresh or reused. It grants the recsys package read access to that file through a file provider
 * uri and broadcasts the uri to recsys under a receiver permission. Other areas, a collected
 * context or an empty area end the task without a broadcast.
 */
package com.huawei.tips.service;

import android.content.Context;
import android.content.Intent;

import com.huawei.tips.base.util.LogUtils;
import com.huawei.tips.base.util.TextUtils2;
import com.huawei.tips.common.utils.DeviceUtils;
import com.huawei.tips.common.utils.FileUriUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Optional;

/**
 * Shares the bundled rules file of the requested area with the recsys package and broadcasts its
 * uri.
 */
public class RulesVersionTask implements Runnable {
    /**
     * This is computed once when the class is initialised. It must match the authority of the
     * app's file provider for the granted uri to resolve.
     */
    private static final String providerAuthority =
            DeviceUtils.getPackageName() + ".provider.fileprovider";
    private WeakReference<Context> contextRef;
    private String area;

    public RulesVersionTask(Context context, String area) {
        contextRef = new WeakReference<>(context);
        this.area = area;
    }

    private void notifyRecsys(Context context, String rulesFileUri) {
        sendVersionBroadcast(context, "com.huawei.recsys", rulesFileUri);
    }

    private void sendVersionBroadcast(Context context, String recsysPackage, String rulesFileUri) {
        if (context == null || TextUtils2.isEmpty(recsysPackage)) {
            LogUtils.warn("param error");
            return;
        }

        LogUtils.info("notifyVersionChanged: rulesFileUri " + TextUtils2.anonymize(rulesFileUri));
        Intent intent = new Intent("com.huawei.tips.QueryRulesVersionUri");
        // Setting the package together with the permission argument limits delivery to recsys
        // receivers that hold that permission.
        intent.setPackage(recsysPackage);
        intent.putExtra("RulesFile", rulesFileUri);
        context.sendBroadcast(intent, "com.huawei.decision.permission.ACCESS_PERMISSION");
    }

    private void queryRulesVersionUri() {
        Context context = contextRef.get();
        LogUtils.info("onRulesVersionUriQuery area is " + this.area);
        if (context == null || TextUtils2.isEmpty(area)) {
            LogUtils.warn("param error");
            return;
        }

        // This runs for any non-empty area, including areas that get no broadcast below.
        ResDownloadWork.scheduleRandom(context);
        if (TextUtils2.equals(area, "china")
                || TextUtils2.equals(area, "oversea")) {
            Optional<File> rulesFile = RulesFileHelper.getRulesFile(context, area);
            // If no readable rules file exists or the grant gives no uri, the Optional stays empty
            // and nothing is sent.
            rulesFile.flatMap(
                            file ->
                                    FileUriUtils.grantFileUriPermission(
                                            context,
                                            "com.huawei.recsys",
                                            file,
                                            providerAuthority,
                                            false))
                    .ifPresent(
                            rulesFileUri -> {
                                notifyRecsys(context, rulesFileUri);
                            });
        }
    }

    @Override
    public void run() {
        queryRulesVersionUri();
    }
}
