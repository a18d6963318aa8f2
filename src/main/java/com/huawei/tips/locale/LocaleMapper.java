/*
 * Maps the device locale to language codes by looking them up in two property tables, one general
 * and one for privacy text, and turns language codes back into Locale objects. Public entry points
 * first pick a locale (the system one, or a substitute inside the Chinese region), build keys from
 * its language, script and country, then try them from most to least specific through chained
 * Optional fallbacks. Both tables are loaded when the singleton is built and are only read
 * afterwards. Region is checked through SystemUtils on each call, so results follow the current
 * region and system locale.
 */
package com.huawei.tips.locale;

import android.content.Context;

import com.huawei.tips.base.util.LogUtils;
import com.huawei.tips.base.util.TextUtils2;
import com.huawei.tips.common.utils.DeviceUtils;
import com.huawei.tips.common.utils.FileUtils;
import com.huawei.tips.common.utils.SystemUtils;

import java.util.IllformedLocaleException;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.function.BinaryOperator;
import java.util.function.Predicate;
import java.util.stream.Stream;

public class LocaleMapper {

    /**
     * Queried with the keys built in getMappedLangCode; an absent table or key yields null, and
     * that null drives every fallback below.
     */
    private Properties langMap = FileUtils.loadProperties("langMap.properties");

    /**
     * Same lookup shape as langMap, but only the privacy chain used by getLangCodeMatching reads
     * it.
     */
    private Properties privacyLangMap = FileUtils.loadProperties("langMapPrivacy.properties");

    private String mapLanguage(final Locale locale) {
        return getMappedLang(locale.getLanguage());
    }

    private String getMappedLang(final String language) {
        LogUtils.info("getMappedLang from property:" + language);
        // Null when the table is null or lacks the key; callers treat null as the signal to try
        // the next candidate.
        return Optional.ofNullable(langMap).map(m -> m.getProperty(language, null)).orElse(null);
    }

    private String mapPrivacyLang(final String language) {
        LogUtils.info("mapPrivacyLang from property:" + language);
        return Optional.ofNullable(privacyLangMap).map(m -> m.getProperty(language, null)).orElse(null);
    }

    private LocaleMapper() {
    }

    /**
     * Holder idiom: the instance, and with it both property tables, is created on the first call.
     */
    public static LocaleMapper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /** 有特殊语言文字对应: zh, bo, ug. */
    private static boolean isSpecialScriptLanguage(final String language) {
        // Chinese is matched with contains rather than a prefix, so any code holding "zh"
        // qualifies; Tibetan and Uyghur must start the code.
        return TextUtils2.contains(language, Locale.CHINESE.getLanguage())
            || TextUtils2.startsWith(language, "bo")
            || TextUtils2.startsWith(language, "ug");
    }

    private String mapWithFallback(final String lang, final String fullLang, final Locale locale) {
        // Three steps, stopping at the first non-null value: the given key, then fullLang, then
        // the bare language of the locale.
        return Optional.ofNullable(getMappedLang(lang)).orElseGet(() -> mapLangOrLocale(fullLang, locale));
    }

    private String mapPrivacyWithFallback(final String lang, final String fullLang, final Locale locale) {
        // Privacy counterpart of mapWithFallback, with the same order of keys.
        return Optional.ofNullable(mapPrivacyLang(lang)).orElseGet(() -> mapPrivacyOrLocale(fullLang, locale));
    }

    private String mapLangOrLocale(final String language, final Locale locale) {
        return Optional.ofNullable(getMappedLang(language)).orElseGet(() -> mapLanguage(locale));
    }

    private String mapPrivacyLanguage(final Locale locale) {
        return mapPrivacyLang(locale.getLanguage());
    }

    private String mapPrivacyOrLocale(final String language, final Locale locale) {
        return Optional.ofNullable(mapPrivacyLang(language)).orElseGet(() -> mapPrivacyLanguage(locale));
    }

    public Locale parseLocale(final String lang) {
        LogUtils.info("lang2Locale: " + lang);
        // The unsupported marker from getMappedLangCode, plain "en" and empty input all become
        // English without parsing.
        if ("lang_not_support".equalsIgnoreCase(lang)
                || "en".equalsIgnoreCase(lang)
                || TextUtils2.isEmpty(lang)) {
            return Locale.ENGLISH;
        }
        try {
            // Parses a BCP 47 tag, so "zh-hans-cn" gives language zh, script Hans, country CN; any
            // exception is logged and English is returned instead.
            return Locale.forLanguageTag(lang);
        } catch (IllformedLocaleException exception) {
            LogUtils.logThrowable(exception);
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
        return Locale.ENGLISH;
    }

    /**
     * 获取服务协议、地方政策等接口的语言参数.
     *
     * <pre>
     *     非国内版本直接返回系统语言；国内版本：
     *      1. 中文、藏语、维吾尔语：使用zh-Hans-CN;
     *      2. 其他语言：选择英文;
     * </pre>
     *
     * @return 适用于获取地方政策文件的语言
     */
    public Locale getPolicyLocale() {
        final Locale systemCurrent = DeviceUtils.getLocale();
        if (!SystemUtils.isChinaRegion()) {
            return systemCurrent;
        }
        // 中文、藏语、维吾尔语使用简体中文
        if (isSpecialScriptLanguage(systemCurrent.getLanguage())) {
            // The three special languages all get language zh, script Hans and country CN, e.g. a
            // Uyghur system locale still yields zh_CN with script Hans.
            return new Locale.Builder().setLocale(Locale.CHINA).setScript("Hans").build();
        }
        return Locale.ENGLISH;
    }

    public Context createLocalizedContext(final Context context, final String language) {
        // A null context or empty language returns the given context; if localization yields
        // nothing the original is returned too, so the result is null only when context was null.
        if (Objects.isNull(context) || TextUtils2.isEmpty(language)) {
            LogUtils.warn("param is null");
            return context;
        }
        return DeviceUtils.createLocalizedContext(context, parseLocale(language)).orElse(context);
    }

    public String getMappedLangCode() {
        // 获取当前适用的语言
        Locale currentLocale = getPolicyLocale();
        String language = currentLocale.getLanguage();
        String script = currentLocale.getScript();
        String country = currentLocale.getCountry();
        String mappingKey;
        // 有script时拼成language-script-country全名
        if (TextUtils2.isEmpty(script)) {
            // Outside the Chinese region with en-US this gives "en-us"; inside it with a Chinese
            // system the policy locale gives "zh-hans-cn".
            mappingKey = language + "-" + country;
        } else {
            mappingKey = language + "-" + script + "-" + country;
        }
        // 转成小写
        mappingKey = mappingKey.toLowerCase(Locale.ENGLISH);
        // These two keys keep Locale casing, e.g. "zh-CN" and "zh-Hans", unlike the lowercased
        // full key.
        final String partialLanguage = language + "-" + country;
        final String scriptLanguage = language + "-" + script;
        // Order: full key, language-script, language-country, bare language; the first table hit
        // wins.
        String newLangCode = Optional.ofNullable(getMappedLang(mappingKey)).orElseGet(() -> mapWithFallback(scriptLanguage, partialLanguage, currentLocale));
        LogUtils.info("getMappedLang: " + newLangCode);
        // No hit anywhere yields the marker that parseLocale maps to English and
        // isLanguageSupported reports as unsupported.
        if (TextUtils2.isEmpty(newLangCode)) {
            return "lang_not_support";
        }
        // 统一返回小写
        return newLangCode.toLowerCase(Locale.ENGLISH);
    }

    public String getLangCodeMatching(final Predicate<String> resFilter) {
        final Locale currentLocale = getEffectiveLocale();
        final String language = currentLocale.getLanguage();
        final String script = currentLocale.getScript();
        final String country = currentLocale.getCountry();
        // The joiner drops empty parts, so a locale without script gives "en-us" rather than
        // "en--us".
        final BinaryOperator<String> joiner = (a, b) -> TextUtils2.isEmpty(b) ? a : a + "-" + b;
        // For zh-Hans-CN: exactKey "zh-hans-cn", partialLanguage "zh-cn", lowerPartialLanguage
        // "zh-hans"; for en-US the last collapses to "en".
        String exactKey = Stream.of(language, script, country).reduce(joiner).orElse(language).toLowerCase(Locale.ENGLISH);
        final String partialLanguage = Stream.of(language, country).reduce(joiner).orElse(language).toLowerCase(Locale.ENGLISH);
        final String lowerPartialLanguage = Stream.of(language, script).reduce(joiner).orElse(language).toLowerCase(Locale.ENGLISH);
        // Privacy table order: exact key, language-script, language-country, bare language.
        String newLangCode = Optional.ofNullable(mapPrivacyLang(exactKey)).orElseGet(() -> mapPrivacyWithFallback(lowerPartialLanguage, partialLanguage, currentLocale));
        // With a filter, a candidate must be non-empty and pass it; with a null filter every
        // candidate passes, so the first one, the table result, is returned as it stands.
        final Predicate<String> hasRes = lang -> Optional.ofNullable(resFilter).map(rf -> !TextUtils2.isEmpty(lang) && rf.test(lang)).orElse(Boolean.TRUE);
        // Candidates run from the table result down to the bare language; if the filter rejects
        // them all, "en" is returned.
        return Stream.of(newLangCode, exactKey, partialLanguage, lowerPartialLanguage, language)
            .filter(hasRes)
            .findFirst()
            .orElse("en");
    }

    public Locale getEffectiveLocale() {
        final Locale systemCurrent = DeviceUtils.getLocale();
        if (!SystemUtils.isChinaRegion()) {
            return systemCurrent;
        }
        // Unlike getPolicyLocale, a zh, bo or ug system locale in the Chinese region is kept
        // whole, script and country included; other languages become English.
        if (isSpecialScriptLanguage(systemCurrent.getLanguage())) {
            return systemCurrent;
        }
        return Locale.ENGLISH;
    }

    /**
     * Joins the system locale's language, script and country without changing case, leaving out
     * empty parts. For example, "_" gives "zh_Hans_CN", or "en_US" without a script. A null
     * separator is treated as empty.
     */
    public String joinLocaleParts(final String separator) {
        final String useSpliter = TextUtils2.isEmpty(separator) ? TextUtils2.empty() : separator;
        final Locale current = DeviceUtils.getLocale();
        return Stream.of(
                current.getLanguage(),
                current.getScript(),
                current.getCountry()
            )
            .reduce((a, b) -> TextUtils2.isEmpty(b) ? a : a + useSpliter + b)
            .orElse(current.getLanguage());
    }

    /**
     * 根据当前系统locale判断tips是否支持该语言.
     *
     * @return 如果支持返回true，否则返回false
     */
    public boolean isLanguageSupported() {
        // The Chinese region counts as supported; elsewhere a language is unsupported only when
        // getMappedLangCode found no entry and returned its marker.
        if (SystemUtils.isChinaRegion()) {
            return true;
        }
        return !Optional.ofNullable(getMappedLangCode())
            .map(lc -> TextUtils2.isEmpty(lc) || lc.equalsIgnoreCase("lang_not_support"))
            .orElse(Boolean.FALSE);
    }

    /**
     * The Class InstanceHolder.
     */
    private static class InstanceHolder {
        /** Instance of LocaleMapper. */
        private static final LocaleMapper INSTANCE = new LocaleMapper();
    }
}
