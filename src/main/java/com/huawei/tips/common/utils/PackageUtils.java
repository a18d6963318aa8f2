/*
 * Package-manager queries for the tips app: which of the two tips package names applies or is
 * installed, where the restore directory is, and whether a package is installed, is a system app,
 * is signed like another, holds the MDM permission or may post notifications, plus activity,
 * service and receiver lookups for an intent. The choice between "com.huawei.android.tips" and
 * "com.huawei.tipsove" depends on SystemUtils.isLegacyTipsPreferred, and in getTipsPackageName and
 * getRestorePath also on DeviceUtils.isEmuiSdkAtLeast25. Where a method guards its input or
 * catches an exception, it answers with false, an empty string, an empty list or an empty Optional
 * rather than throwing.
 */
package com.huawei.tips.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.RemoteException;

import com.huawei.android.app.PackageManagerEx;
import com.huawei.android.util.NoExtAPIException;
import com.huawei.systemmanager.notificationmanager.HwNotificationManagerEx;
import com.huawei.tips.base.util.CollectionUtils;
import com.huawei.tips.base.util.LogUtils;
import com.huawei.tips.base.util.TextUtils2;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.function.BiFunction;
import java.util.function.Function;

public class PackageUtils {
    /**
     * flags go straight to getApplicationInfo, e.g. GET_META_DATA so that metaData is filled. A
     * null context, a missing package or any exception gives an empty Optional.
     */
    private static Optional<ApplicationInfo> queryApplicationInfo(Context context, String packageName, int flags) {
        if (Objects.isNull(context)) {
            return Optional.empty();
        }

        try {
            return Optional.ofNullable(context.getPackageManager()
                    .getApplicationInfo(packageName, flags));
        } catch (PackageManager.NameNotFoundException nnfe) {
            LogUtils.error("getPrivacyVersionCn error: NameNotFoundException");
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
        return Optional.empty();
    }

    /**
     * 查询tips应用信息（含meta-data）
     *
     * @param context 上下文
     * @return Optional<ApplicationInfo>
     */
    public static Optional<ApplicationInfo> getTipsApplicationInfo(Context context) {
        // Always looks up "com.huawei.tips", the name returned by DeviceUtils.getPackageName().
        // It is not necessarily the tips package chosen by getTipsPackageName().
        return queryApplicationInfo(context, DeviceUtils.getPackageName(), PackageManager.GET_META_DATA);
    }

    /**
     * 查询广播接收器
     *
     * @param context android上下文
     * @param intent  意图
     * @return list of resolve info
     */
    public static List<ResolveInfo> queryBroadcastReceivers(Context context, Intent intent) {
        // MATCH_ALL skips the default-only filtering of matches. The caller gets an empty list
        // when an argument is null or nothing matches.
        if ((intent == null) || (context == null)) {
            LogUtils.warn("param error");
            return CollectionUtils.newArrayList();
        }
        List<ResolveInfo> resolveInfos = context.getPackageManager()
                .queryBroadcastReceivers(intent, PackageManager.MATCH_ALL);
        if (CollectionUtils.isEmpty(resolveInfos)) {
            LogUtils.warn("BroadcastReceivers not exists by intent !");
            return CollectionUtils.newArrayList();
        }
        LogUtils.info("getBroadcastReceiver:" + resolveInfos.size());
        return resolveInfos;
    }

    /**
     * 获取桌面应用的包名
     *
     * @param context android上下文
     * @return 桌面应用的包名
     */
    public static String getHomePackageName(Context context) {
        // Resolves the ACTION_MAIN/CATEGORY_HOME intent with MATCH_DEFAULT_ONLY, so the answer is
        // the activity the system would launch as home. An empty string means it could not be
        // determined.
        if (context == null) {
            LogUtils.warn("getHomePkgName: context is null");
            return TextUtils2.empty();
        }

        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            LogUtils.warn("packageManager is null");
            return TextUtils2.empty();
        }

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);

        ResolveInfo resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo == null) {
            LogUtils.warn("resolveInfo is null");
            return TextUtils2.empty();
        }

        return resolveInfo.activityInfo.packageName;
    }

    /**
     * 获取tips包名
     *
     * @return tips包名
     */
    public static String getTipsPackageName() {
        // Legacy preference wins. Otherwise EMUI SDK 25 or later gives "com.huawei.tipsove" and
        // older SDKs give "com.huawei.android.tips". This names the package to use, not one known
        // to be installed.
        if (SystemUtils.isLegacyTipsPreferred()) {
            return "com.huawei.android.tips";
        } else if (DeviceUtils.isEmuiSdkAtLeast25()) {
            return "com.huawei.tipsove";
        }
        return "com.huawei.android.tips";
    }

    /**
     * 获取restore目录
     *
     * @return restore path
     */
    public static String getRestorePath() {
        // The first scan-install entry containing "HwEmuiManual" or "HwTips" wins outright. Only
        // when there is none are paths read from tipsrestore.properties.
        List<String> scanInstallList = PackageManagerEx.getScanInstallList();
        if (!scanInstallList.isEmpty()) {
            Optional<String> tipsPackage = scanInstallList.stream()
                    .filter(PackageUtils::isHwTipsPackageName)
                    .findFirst();
            if (tipsPackage.isPresent() && !TextUtils2.isEmpty(tipsPackage.get())) {
                return tipsPackage.get();
            }
        }
        // Without the properties file the result is an empty string. A missing key makes
        // getProperty return null, which can reach the caller.
        Properties properties = FileUtils.loadProperties("tipsrestore.properties");
        if (properties == null) {
            return TextUtils2.empty();
        }
        // 默认路径
        String restorePathDef = properties.getProperty("hwtips_restore_path_def");
        if (!DeviceUtils.isEmuiSdkAtLeast25()) {
            return restorePathDef;
        }
        // HM路径
        String restorePathHmDef = properties.getProperty("hwtips_restore_path_hm");
        // HM OVE路径
        String restorePathHmOve = properties.getProperty("hwtips_restore_path_hm_ove");
        // With legacy preferred, the HM path is used only when it is a valid directory, else the
        // default path. Otherwise the HM OVE path is used if valid, else the plain OVE path, which
        // is returned without a validity check. Example: SDK 25 or later, not legacy, HM OVE path
        // invalid, so the hwtips_restore_path_ove value is returned.
        if (SystemUtils.isLegacyTipsPreferred()) {
            return FileUtils.isDirPathValid(restorePathHmDef) ? restorePathHmDef : restorePathDef;
        }

        return FileUtils.isDirPathValid(restorePathHmOve) ? restorePathHmOve
                : properties.getProperty("hwtips_restore_path_ove");
    }

    /**
     * 查询Intent对应的Activity信息
     *
     * @param context android上下文
     * @param intent  意图
     * @return list of resolve info
     */
    public static List<ResolveInfo> queryIntentActivities(Context context, Intent intent) {
        // Same contract as queryBroadcastReceivers, applied to activities.
        if ((intent == null) || (context == null)) {
            LogUtils.warn("intent or context is null");
            return CollectionUtils.newArrayList();
        }
        List<ResolveInfo> resolveInfos = context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_ALL);
        if (CollectionUtils.isEmpty(resolveInfos)) {
            LogUtils.warn("Activity not exists by intent !");
            return CollectionUtils.newArrayList();
        }
        LogUtils.info("getIntentActivity:" + resolveInfos.size());
        return resolveInfos;
    }

    /**
     * 查询Intent对应Service信息
     *
     * @param context android上下文
     * @param intent  意图
     * @return list of resolve info
     */
    public static List<ResolveInfo> queryIntentServices(Context context, Intent intent) {
        // Same contract as queryBroadcastReceivers, applied to services.
        if ((intent == null) || (context == null)) {
            LogUtils.warn("param error");
            return CollectionUtils.newArrayList();
        }
        List<ResolveInfo> resolveInfos = context.getPackageManager()
                .queryIntentServices(intent, PackageManager.MATCH_ALL);
        if (CollectionUtils.isEmpty(resolveInfos)) {
            LogUtils.warn("Service not exists by intent !");
            return CollectionUtils.newArrayList();
        }
        LogUtils.info("getIntentService:" + resolveInfos.size());
        return resolveInfos;
    }

    /**
     * 调用 packagemanager api 来检查安装包
     *
     * @param context android上下文
     * @return packageName or Optional.empty
     */
    public static Optional<String> findInstalledTipsPackage(Context context) {
        // The preferred name is tried first, and the other only if the first is missing. Example:
        // with legacy preferred and only "com.huawei.tipsove" installed, the result is
        // "com.huawei.tipsove"; with neither installed, the result is empty.
        if (context == null) {
            LogUtils.warn("context null!");
            return Optional.empty();
        }

        Function<String, String> findPackage = name -> {
            // Mapping a missing package to null lets Optional.ofNullable in the BiFunction fall
            // through to the second name.
            return !isPackageInstalled(context, name) ? null : name;
        };
        BiFunction<String, String, String> findPackageNameBiFunction = (firstPackage, secondPackage) ->
                Optional.ofNullable(findPackage.apply(firstPackage)).orElseGet(() -> findPackage.apply(secondPackage));
        if (SystemUtils.isLegacyTipsPreferred()) {
            return Optional.ofNullable(findPackageNameBiFunction.apply(
                    "com.huawei.android.tips", "com.huawei.tipsove"));
        }
        return Optional.ofNullable(findPackageNameBiFunction.apply(
                "com.huawei.tipsove", "com.huawei.android.tips"));
    }

    /**
     * 查看应用是否存在
     *
     * @param context     android上下文
     * @param packageName 应用包名
     * @return boolean
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        // getPackageInfo with flags 0 throws NameNotFoundException for a package that is not
        // installed, which becomes false. The name is logged before it is validated.
        LogUtils.info("packageName: " + packageName);

        if ((context == null) || TextUtils2.isEmpty(packageName)) {
            LogUtils.warn("context or packageName is null");
            return false;
        }

        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException nnfe) {
            LogUtils.logThrowable(nnfe);
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
        return false;
    }

    /**
     * 判断应用是不是系统应用
     *
     * @param context     android上下文
     * @param packageName 应用包名
     * @return boolean
     */
    public static boolean isSystemApp(Context context, String packageName) {
        if ((context == null) || TextUtils2.isEmpty(packageName)) {
            return false;
        }

        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);
            // FLAG_UPDATED_SYSTEM_APP keeps a preinstalled app counted as a system app after it
            // has been updated.
            return (appInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
        } catch (PackageManager.NameNotFoundException nnfe) {
            LogUtils.logThrowable(nnfe);
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }

        return false;
    }

    /**
     * 判断应用通知是否打开
     *
     * @param context     android上下文
     * @param packageName 应用包名
     * @return boolean
     */
    public static boolean isNotificationEnabled(Context context, String packageName) {
        // The notification service needs the package's uid as well as its name, so the uid is read
        // from its ApplicationInfo first. Any failure, including a missing package, yields false,
        // so false does not distinguish disabled from unknown.
        if (Objects.isNull(context) || TextUtils2.isEmpty(packageName)) {
            return false;
        }

        try {
            if (context.getPackageManager() == null || HwNotificationManagerEx.getNotificationManager() == null) {
                LogUtils.warn("params null!");
                return false;
            }

            int uid = context.getPackageManager().getApplicationInfo(packageName, 0).uid;
            return HwNotificationManagerEx.getNotificationManager()
                    .areNotificationsEnabledForPackage(packageName, uid);
        } catch (PackageManager.NameNotFoundException | RemoteException e) {
            LogUtils.error("isAppNotificationEnabled:" + e.getClass().getSimpleName());
        } catch (NoExtAPIException e) {
            LogUtils.error("isAppNotificationEnabled:" + e.getClass().getSimpleName());
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
        return false;
    }

    /**
     * 判断restore路径是否为HM路径
     *
     * @return boolean
     */
    public static boolean isHmRestorePath() {
        // Applies the suffix test of isHmPackageName to whatever getRestorePath returns, whether
        // that is a scan-install entry or a properties path.
        return isHmPackageName(getRestorePath());
    }

    /**
     * This is a substring match, so any entry containing either marker counts.
     */
    private static boolean isHwTipsPackageName(String packagename) {
        return TextUtils2.contains(packagename, "HwEmuiManual") || TextUtils2.contains(packagename, "HwTips");
    }

    /**
     * Two suffixes are needed because a name ending in "Hm_OVE" does not end in "Hm".
     */
    public static boolean isHmPackageName(String packagename) {
        return TextUtils2.endsWith(packagename, "Hm") || TextUtils2.endsWith(packagename, "Hm_OVE");
    }

    /**
     * MDM检查
     *
     * @param context     android上下文
     * @param packageName 应用包名
     * @return boolean
     */
    public static boolean hasMdmPermission(Context context, String packageName) {
        // True only when the package holds the granted permission. A SecurityException or any
        // other failure gives false.
        if ((context == null) || TextUtils2.isEmpty(packageName)) {
            return false;
        }

        PackageManager pm = context.getPackageManager();
        try {
            return pm.checkPermission("com.huawei.permission.sec.MDM.v2", packageName)
                    == PackageManager.PERMISSION_GRANTED;
        } catch (SecurityException se) {
            LogUtils.logThrowable(se);
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
        return false;
    }

    /**
     * 判断tipsove已安装
     *
     * @param context 上下文
     * @return true-安装，否则未安装
     */
    public static boolean isTipsOveInstalled(Context context) {
        // True only when the package found first is tipsove. Example: with legacy preferred and
        // both packages installed, the result is false, because "com.huawei.android.tips" is found
        // first.
        return findInstalledTipsPackage(context)
                .map("com.huawei.tipsove"::equalsIgnoreCase)
                .orElse(false);
    }

    /**
     * 判断应用签名是否与tips一致
     *
     * @param context     上下文
     * @param packageName 包名
     * @return true-签名一致
     */
    public static boolean isSignedByTips(Context context, String packageName) {
        // Compares against DeviceUtils.getPackageName(), so passing that name itself matches
        // without a signature lookup.
        if (context == null || TextUtils2.isEmpty(packageName)) {
            return false;
        }
        return checkSignatureMatch(context, DeviceUtils.getPackageName(), packageName);
    }

    /**
     * 检测HwStartupGuide及设置向导是否启用
     *
     * @param context android上下文
     * @return boolean
     */
    public static boolean isSetupWizardEnabled(Context context) {
        // Either package offering a home activity counts as an enabled setup wizard. The first
        // package found decides which warning is logged.
        if (hasHomeActivity(context, "com.huawei.hwstartupguide")) {
            LogUtils.warn("hwstartupguide is enabled!");
            return true;
        }
        if (hasHomeActivity(context, "com.google.android.setupwizard")) {
            LogUtils.warn("setupwizard is enabled!");
            return true;
        }
        return false;
    }

    private static boolean hasHomeActivity(Context context, String appPkgName) {
        // setPackage restricts resolution to that one package, and flags 0 leaves out disabled
        // components, so a disabled setup activity yields an empty list.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .addCategory("android.intent.category.DEFAULT")
                .setPackage(appPkgName);

        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, 0);
        return resolveInfos != null && resolveInfos.size() > 0;
    }

    /**
     * checkSignatures returns SIGNATURE_MATCH only when both packages are installed and signed
     * alike. Any other result, including an unknown package, counts as no match.
     */
    private static boolean checkSignatureMatch(Context context, String appPkgName, String appPkgNameForCheck) {
        // The same name counts as a match without asking the PackageManager.
        if (TextUtils2.equals(appPkgName, appPkgNameForCheck)) {
            return true; // 一致的认为匹配
        }
        return context.getPackageManager()
                .checkSignatures(appPkgName, appPkgNameForCheck) == PackageManager.SIGNATURE_MATCH;
    }

    /**
     * The "android" package carries the platform signature, so a match means the package is signed
     * with the platform key.
     */
    public static boolean isSignedByAndroidSystem(Context context, String packageName) {
        if (context == null || TextUtils2.isEmpty(packageName)) {
            return false;
        }
        return checkSignatureMatch(context, "android", packageName);
    }
}
