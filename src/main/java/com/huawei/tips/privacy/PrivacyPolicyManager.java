/*
 * Picks a language folder for the bundled privacy-policy HTML, reads the file from assets and
 * optionally fills in device and brand values. State lives in the singleton: initPolicyLanguage
 * stores the chosen code in selectedLang, and buildPolicyPath and formatPolicyText read it later,
 * so the language must be chosen before the text is read. prepareLocalizedPolicyAsync runs both
 * steps in that order on the IO executor under a timeout, then formats the text.
 */
package com.huawei.tips.privacy;

import android.content.Context;

import com.huawei.tips.base.ThreadPool;
import com.huawei.tips.base.util.TextUtils2;
import com.huawei.tips.common.utils.DeviceUtils;
import com.huawei.tips.common.utils.FileUtils;
import com.huawei.tips.common.utils.SystemUtils;
import com.huawei.tips.support.FeatureUtil;
import com.huawei.tips.locale.LocaleMapper;

import java.io.File;
import java.time.Duration;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

public class PrivacyPolicyManager {
    /**
     * Set only by selectPolicyLanguage; null until initPolicyLanguage has run with a context.
     */
    private String selectedLang;

    /**
     * Decided once when the singleton is built; the same name serves the asset check and the read.
     */
    private String policyFileName = SystemUtils.isChinaRegion()
        ? "huawei_privacy_policy_cn.html"
        : "huawei_privacy_policy.html";

    private static String formatPolicyText(final Context context, final String rawText) {
        // When the feature is off or context is null, the raw HTML is returned without
        // substitution.
        if (!FeatureUtil.isEnabled() || Objects.isNull(context)) {
            return rawText;
        }
        // Localizes with the stored language, then passes that context's first configured locale,
        // the manufacturer names and the service phone number to the formatter with the raw text.
        final Context localized = LocaleMapper.getInstance().createLocalizedContext(context, getInstance().getSelectedLang());
        return TextUtils2.formatLocale(
            localized.getResources().getConfiguration().getLocales().get(0),
            rawText,
            DeviceUtils.getManufactureFull(localized),
            DeviceUtils.getManufacture(localized),
            DeviceUtils.getBrandCustServiceTel()
        );
    }

    private boolean selectPolicyLanguage(final Context context) {
        // The filter accepts a code only when its asset folder holds the policy file; with a
        // filter, getLangCodeMatching returns a non-empty code or "en", so this returns true.
        this.selectedLang = LocaleMapper.getInstance().getLangCodeMatching(lang -> hasPolicyAssetFor(context, lang));
        return !TextUtils2.isEmpty(this.selectedLang);
    }

    private String buildPolicyPath() {
        // E.g. "zh-hans-cn" gives html, zh_hans_cn and the policy file name joined with the
        // platform file separator.
        return Stream.of("html",
                toFolderLang(selectedLang),
                policyFileName)
            .reduce((a, b) -> a + File.separator + b)
            .orElse(policyFileName);
    }

    private static String toFolderLang(final String lang) {
        // Null maps to an empty segment; dashes become underscores to match folder names.
        return Objects.isNull(lang) ? TextUtils2.empty() : lang.replace("-", "_");
    }

    public static PrivacyPolicyManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public String getSelectedLang() {
        return this.selectedLang;
    }

    public boolean initPolicyLanguage(final Context context) {
        if (Objects.isNull(context)) {
            return false;
        }
        return selectPolicyLanguage(context);
    }

    private boolean hasPolicyAsset(final Context context, final String lang) {
        final String relativePath = Stream.of("html", toFolderLang(lang))
            .reduce((a, b) -> a + File.separator + b)
            .orElse("html");
        return FileUtils.hasAssetFile(context.getAssets(), relativePath, policyFileName);
    }

    /** Checks for privacy html file in dir assets/html/${lang}/. */
    private boolean hasPolicyAssetFor(final Context context, final String lang) {
        return hasPolicyAsset(context, lang);
    }

    public static CompletableFuture<String> prepareLocalizedPolicyAsync(final Context context,
                                                                        final int timeoutSeconds) {
        return ThreadPool.withTimeout(CompletableFuture.supplyAsync(() -> {
            // Selection must come first because readPolicyText builds its path from selectedLang.
            getInstance().initPolicyLanguage(context);
            return getInstance().readPolicyText(context);
        }, ThreadPool.getIoExecutor()), Duration.ofSeconds(timeoutSeconds))
            .thenApplyAsync(text -> formatPolicyText(context, text));
    }

    public String readPolicyText(final Context context) {
        if (Objects.isNull(context)) {
            return TextUtils2.empty();
        }
        // The path from buildPolicyPath is read as is.
        return FileUtils.readAssetFile(context.getAssets(), buildPolicyPath());
    }

    // 设计为单例对象
    private PrivacyPolicyManager() {
    }

    /**
     * The Class InstanceHolder.
     */
    private static class InstanceHolder {
        /** The singleton. */
        private static final PrivacyPolicyManager INSTANCE = new PrivacyPolicyManager();
    }
}
