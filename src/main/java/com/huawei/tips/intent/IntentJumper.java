/*
 * Wraps one Intent and Context and tries to deliver the intent as an Activity start, a Service
 * start or a broadcast, in that order. Instances come from the builder. jump checks each kind with
 * the matching can* method, then calls the matching start method. Each can* method queries
 * PackageUtils for matching components and lets PackageAccessChecker rule on the first match's
 * package. Each start method catches exceptions, logs them and returns false instead of throwing.
 * The static isResolvable is a looser check that only asks whether any component of the three
 * kinds matches.
 */
package com.huawei.tips.intent;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.huawei.tips.base.BaseApp;
import com.huawei.tips.base.util.CollectionUtils;
import com.huawei.tips.base.util.LogUtils;
import com.huawei.tips.base.util.TextUtils2;
import com.huawei.tips.common.utils.PackageAccessChecker;
import com.huawei.tips.common.utils.PackageUtils;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * jump to third APP by intent, trying an Activity first, then a Service, then a broadcast receiver
 */
public class IntentJumper {

    /**
     * Intent and context are fixed at construction; every can* and start* method returns false
     * when either is null.
     */
    private Intent intent;

    private Context context;

    private String permission;

    public static class IntentJumperBuilder {
        private Intent intent;

        private Context context;

        private String permission;

        /**
         * Package-private, so code outside this package gets a builder from
         * IntentJumper.builder().
         */
        IntentJumperBuilder() {
            // mute in constructor
        }

        public IntentJumper build() {
            return new IntentJumper(this.intent, this.context, this.permission);
        }

        public IntentJumperBuilder setContext(Context ctx) {
            this.context = ctx;
            return this;
        }

        public IntentJumperBuilder setIntent(Intent intent) {
            this.intent = intent;
            return this;
        }

        @Override
        public String toString() {
            return "IntentJumper.IntentJumperBuilder(intent=" + this.intent + ", ctx=" + this.context + ", permission="
                + this.permission + ")";
        }
    }

    IntentJumper(Intent intent, Context context, String permission) {
        this.intent = intent;
        this.context = context;
        this.permission = permission;
    }

    public static IntentJumperBuilder builder() {
        return new IntentJumperBuilder();
    }

    /**
     * Passed to sendBroadcast as the receiver permission, so only receivers holding it get the
     * broadcast; null or empty means the fixed signature-or-system permission name is used.
     */
    private String getPermission() {
        return TextUtils2.isEmpty(this.permission) ? "huawei.android.permission.HW_SIGNATURE_OR_SYSTEM"
            : this.permission;
    }

    /**
     * Unlike the can* methods, this uses the application context and does not consult
     * PackageAccessChecker, so true means only that some activity, service or receiver matches.
     */
    public static boolean isResolvable(Intent intent) {
        Application appCtx = BaseApp.getApplication();
        return !PackageUtils.queryIntentActivities(appCtx, intent).isEmpty()
            || !PackageUtils.queryIntentServices(appCtx, intent).isEmpty()
            || !PackageUtils.queryBroadcastReceivers(appCtx, intent).isEmpty();
    }

    private Boolean checkActivityInfo(List<ResolveInfo> filtered) {
        // Only the first ResolveInfo is checked: its activityInfo package name goes to
        // PackageAccessChecker together with the intent, and that Boolean becomes the result.
        return PackageAccessChecker.setPackageIfAllowed(this.context, this.intent, filtered.get(0).activityInfo.packageName);
    }

    private Boolean checkReceiverInfo(List<ResolveInfo> filtered) {
        return PackageAccessChecker.setPackageIfAllowed(this.context, this.intent, filtered.get(0).activityInfo.packageName);
    }

    private Boolean checkServiceInfo(List<ResolveInfo> filtered) {
        // Services resolve through serviceInfo rather than activityInfo, which is why this method
        // is separate.
        return PackageAccessChecker.setPackageIfAllowed(this.context, this.intent, filtered.get(0).serviceInfo.packageName);
    }

    public boolean canStartActivity() {
        if (Objects.isNull(this.context) || Objects.isNull(this.intent)) {
            LogUtils.warn("ctx null " + Objects.isNull(this.context) + ", intent is null: " + Objects.isNull(this.intent));
            return false;
        }
        // A null or empty query result maps to false without calling the access check.
        return Optional.ofNullable(PackageUtils.queryIntentActivities(this.context, this.intent))
            .filter(resolveInfos -> !CollectionUtils.isEmpty(resolveInfos))
            .map(this::checkActivityInfo)
            .orElse(Boolean.FALSE);
    }

    public boolean canSendBroadcast() {
        if (Objects.isNull(this.context) || Objects.isNull(this.intent)) {
            LogUtils.warn("ctx null " + Objects.isNull(this.context) + ", intent is: " + Objects.isNull(this.intent));
            return false;
        }
        return Optional.ofNullable(PackageUtils.queryBroadcastReceivers(this.context, this.intent))
            .filter(bcrInfos -> !CollectionUtils.isEmpty(bcrInfos))
            .map(this::checkReceiverInfo)
            .orElse(Boolean.FALSE);
    }

    public boolean canStartService() {
        if (Objects.isNull(this.context) || Objects.isNull(this.intent)) {
            LogUtils.warn("ctx null " + Objects.isNull(this.context) + ", intent is null: " + Objects.isNull(this.intent));
            return false;
        }
        return Optional.ofNullable(PackageUtils.queryIntentServices(this.context, this.intent))
            .filter(serviceInfos -> !CollectionUtils.isEmpty(serviceInfos))
            .map(this::checkServiceInfo)
            .orElse(Boolean.FALSE);
    }

    /**
     * Only the first kind whose can* check passes is attempted. For example, if an activity
     * matches and is allowed but startActivity throws, the result is false and no service or
     * broadcast is tried.
     */
    public boolean jump() {
        if (this.context == null) {
            return false;
        }
        if (canStartActivity()) {
            return startActivity();
        }
        if (canStartService()) {
            return startService();
        }
        if (canSendBroadcast()) {
            return sendBroadcast();
        }
        return false;
    }

    /**
     * Returns true once the start call returns without throwing; that does not confirm the target
     * handled the intent.
     */
    public boolean startActivity() {
        try {
            if (Objects.isNull(this.context) || Objects.isNull(this.intent)) {
                return false;
            }
            this.context.startActivity(this.intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            LogUtils.error("jumpActivity failed: " +  e.getClass().getSimpleName());
            return false;
        } catch (Exception throwable) {
            LogUtils.logThrowable(throwable);
            return false;
        }
    }

    public boolean sendBroadcast() {
        try {
            if (Objects.isNull(this.context) || Objects.isNull(this.intent)) {
                return false;
            }
            this.context.sendBroadcast(this.intent, getPermission());
            return true;
        } catch (SecurityException e) {
            LogUtils.error("jumpBroadCastReceiver failed: " + e.getClass().getSimpleName());
            return false;
        } catch (Exception throwable) {
            LogUtils.logThrowable(throwable);
            return false;
        }
    }

    public boolean startService() {
        try {
            if (Objects.isNull(this.context) || Objects.isNull(this.intent)) {
                return false;
            }
            this.context.startService(this.intent);
            return true;
        } catch (SecurityException e) {
            LogUtils.error("jumpService failed: " + e.getClass().getSimpleName());
            return false;
        } catch (Exception throwable) {
            LogUtils.logThrowable(throwable);
            return false;
        }
    }
}
