package com.huawei.tips.service;

import android.content.Context;
import android.content.res.AssetManager;

import com.huawei.tips.base.cache.SharedPrefs;
import com.huawei.tips.base.util.LogUtils;
import com.huawei.tips.base.util.TextUtils2;
import com.huawei.tips.common.utils.DeviceUtils;
import com.huawei.tips.common.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

/**
 * Keeps a copy of the bundled rules zip in the files dir. It is recopied when the version stored
 * for its area differs from the app version code or the copy is unreadable.
 */
public final class RulesFileHelper {

    /**
     * Yields 0 when the prefs are unavailable.
     */
    private static long getPrefLong(Context ctx, String key) {
        return SharedPrefs.getInstance(ctx, "shared_pref_file_name")
                .map(sp -> sp.getLong(key))
                .orElse(0L);
    }

    /**
     * Empty for a null context, for no matching asset, or when the local copy is still unreadable
     * after the copy attempt. If the copy fails, an older readable file is still returned.
     */
    public static Optional<File> getRulesFile(Context ctx, String areaType) {
        if (ctx == null) {
            LogUtils.warn("Get rules file from assets failed, context is null!");
            return Optional.empty();
        }

        String rulesFileName = getRulesFileName(ctx, areaType);
        if (TextUtils2.isEmpty(rulesFileName)) {
            LogUtils.warn("Get rules file from assets failed, rules file is null!");
            return Optional.empty();
        }

        // The name keeps its asset prefix. Area "china" with asset "Tips_rules_a.zip" maps to
        // files/rules/china/Tips_rules_a.zip.
        File localRulesFile = new File(ctx.getFilesDir(), rulesFileName);
        if (isRulesVersionStale(ctx, areaType) || !isFileReadable(localRulesFile)) {
            // Version is saved only after a successful copy, so a failed copy is tried again on
            // the next call.
            if (copyRulesToLocal(ctx, rulesFileName, localRulesFile)) {
                saveRulesVersion(ctx, areaType);
            }
        }

        return isFileReadable(localRulesFile) ? Optional.ofNullable(localRulesFile) : Optional.empty();
    }

    private static String getRulesFileName(Context context, String areaType) {
        LogUtils.info("getRulesFileName");

        AssetManager assetManager = context.getAssets();
        String rulesFileNameDir =
                "rules" + File.separator + areaType;
        String[] rulesSubFile = null;

        try {
            rulesSubFile = assetManager.list(rulesFileNameDir);
        } catch (IOException ex) {
            LogUtils.error("List rules config zip file failed!");
        } catch (Exception ex) {
            LogUtils.logThrowable(ex);
        }

        if (rulesSubFile == null || rulesSubFile.length == 0) {
            LogUtils.warn("assets/rules not find or no sub files in this dir!");
            return TextUtils2.empty();
        }

        // The first name in listing order that matches both prefix and suffix wins.
        for (String subFile : rulesSubFile) {
            if (TextUtils2.startsWith(subFile, "Tips_rules")
                    && TextUtils2.endsWith(subFile, ".zip")) {
                return rulesFileNameDir + File.separator + subFile;
            }
        }

        LogUtils.warn("Do not find the rules config file!");
        return TextUtils2.empty();
    }

    private static boolean isFileReadable(File file) {
        try {
            if (!file.isFile()) {
                return false;
            }

            // setReadable is tried only when the file is not already readable.
            if (!file.canRead() && !file.setReadable(true)) {
                LogUtils.warn("file could not read!");
                return false;
            }
            return true;
        } catch (SecurityException ex) {
            LogUtils.error("security exception: file could not access");
        } catch (Exception ex) {
            LogUtils.logThrowable(ex);
        }

        return false;
    }

    /**
     * Each area's copy has its own stored version. Unavailable prefs read as 0, which counts as
     * stale unless the version code is 0.
     */
    private static boolean isRulesVersionStale(Context ctx, String areaType) {
        return getPrefLong(ctx, "shared_pref_rules_version_key_" + areaType)
                != DeviceUtils.getVersionCode();
    }

    /**
     * Copy rules file from assets to local, then can use it.
     *
     * @param context context
     * @param rulesFileName before copy it, the file's path in assets
     * @param localRules after copy it, the file's path in app private dir
     * @return boolean true is copy success, other return false
     */
    private static boolean copyRulesToLocal(Context context, String rulesFileName, File localRules) {
        if (context == null || rulesFileName == null || localRules == null) {
            LogUtils.warn("Parameter exception");
            return false;
        }

        try (InputStream apkFileStream = context.getAssets().open(rulesFileName)) {
            FileUtils.copyStreamToFile(apkFileStream, localRules);
        } catch (IOException ex) {
            LogUtils.error("rulesToLocalDir failed: IOException");
            return false;
        } catch (Exception ex) {
            LogUtils.logThrowable(ex);
            return false;
        }
        return true;
    }

    private static void putPrefLong(Context ctx, String key, long value) {
        SharedPrefs.getInstance(ctx, "shared_pref_file_name")
                .ifPresent(
                        sp -> {
                            sp.enableApply();
                            sp.putLong(key, value);
                        });
    }

    private static void saveRulesVersion(Context ctx, String areaType) {
        putPrefLong(
                ctx, "shared_pref_rules_version_key_" + areaType, DeviceUtils.getVersionCode());
    }
}
