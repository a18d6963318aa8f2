/*
 * Loads the tips text for one feature in the current language. The JSON resource is chosen in this
 * order: the downloaded copy under the folder mapped from tipsType, then a copy under tips_res in
 * the app's files directory, then the bundled asset under tipsres. The text is sanitized and
 * parsed into TipsJsonEntity. The title, summary and optional bottom for the mapped language code
 * are then copied into a TipsBean. Read failures give empty text, which still goes to parsing; bad
 * arguments and missing translations return an empty Optional.
 */
package com.huawei.tips.res;

import android.content.Context;

import com.google.gson.JsonSyntaxException;
import com.google.json.JsonSanitizer;
import com.huawei.tips.base.util.CollectionUtils;
import com.huawei.tips.base.util.JsonUtils;
import com.huawei.tips.base.util.LogUtils;
import com.huawei.tips.base.util.TextUtils2;
import com.huawei.tips.locale.LocaleMapper;
import com.huawei.tips.res.json.TipsBean;
import com.huawei.tips.common.data.entity.TipsJsonEntity;
import com.huawei.tips.common.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Objects;
import java.util.Optional;

import okio.BufferedSource;
import okio.Okio;

public class TipsResLoader {
    // tips type -> folder name below the downloaded resource directory
    private static final HashMap<String, String> featureDirs = CollectionUtils.newLinkedHashMap();

    static {
        // Only types 1 and 2 have a folder; any other tipsType skips the downloaded copy.
        featureDirs.put("1", "dialog");
        featureDirs.put("2", "notify");
    }

    /**
     * Last resort: opens the asset tipsres/<fileName>, using featureId as the asset name; a
     * missing asset throws IOException.
     */
    private static InputStream openResStream(final Context context, final String fileName) throws IOException {
        LogUtils.info("featureId:" + fileName);
        final String file = "tipsres" + File.separator + fileName;
        LogUtils.info("file:" + file);
        return context.getAssets().open(file);
    }

    /**
     * Takes the downloaded file if readable, else the tips_res file, and keeps it only if
     * readable. Empty sends the caller to the assets. orElse builds the internal File eagerly, but
     * that is only a path object.
     */
    private static Optional<File> findResFile(Context context, String featureId, String tipsType) {
        Optional<File> cachedFile = resolveCacheFile(featureId, tipsType);
        return Optional.ofNullable(cachedFile.filter(FileUtils::isFileReadable).orElse(internalResFile(context, featureId)))
                .filter(FileUtils::isFileReadable);
    }

    /**
     * Example: featureId "abc" with tipsType "2" resolves to <res files dir>/notify/abc; an
     * unmapped type gives empty.
     */
    private static Optional<File> resolveCacheFile(String featureId, String tipsType) {
        return Optional.ofNullable(featureDirs.get(tipsType))
                .map(folder -> new File(FileUtils.getResFilesDir(), folder))
                .map(folder -> new File(folder, featureId));
    }

    /**
     * Builds a path only; findResFile checks whether it is readable.
     */
    private static File internalResFile(Context context, String fileName) {
        File internalResDir = new File(context.getFilesDir(), "tips_res");
        return new File(internalResDir, fileName);
    }

    /**
     * Needs non-empty title and summary maps and non-empty entries for the mapped language code in
     * both. Bottom is optional: it keeps the empty default or becomes null when that language has
     * no entry. The locale is parsed from the same code.
     */
    private static Optional<TipsBean> buildTipsBean(Context context, TipsJsonEntity entity) {
        if (CollectionUtils.isEmpty(entity.getSummarys()) || CollectionUtils.isEmpty(entity.getTitles())) {
            LogUtils.warn("Error, tipsTitleObj: " + (CollectionUtils.isEmpty(entity.getSummarys())) + " , tipsSummaryObj: " + (CollectionUtils.isEmpty(entity.getTitles())));
            return Optional.empty();
        }
        String langCode = LocaleMapper.getInstance().getMappedLangCode();
        String title = entity.getTitles().get(langCode);
        String summary = entity.getSummarys().get(langCode);
        if (TextUtils2.isEmpty(title) || TextUtils2.isEmpty(summary)) {
            LogUtils.warn("Error, title: " + title + ", summary: " + summary + ", lang: " + langCode);
            return Optional.empty();
        }
        String bottom = TextUtils2.empty();
        if (!CollectionUtils.isEmpty(entity.getBottoms())) {
            bottom = entity.getBottoms().get(langCode);
        }
        LogUtils.info("title: " + title + " ,summary: " + summary + " ,bottom: " + bottom);
        TipsBean bean = new TipsBean();
        bean.setTitle(title);
        bean.setSummary(summary);
        bean.setBottom(bottom);
        bean.setLocale(LocaleMapper.getInstance().parseLocale(langCode));
        return Optional.ofNullable(bean);
    }

    /**
     * Opens the file chosen by findResFile, or the bundled asset when none qualified. An
     * IOException from either gives empty.
     */
    private static Optional<InputStream> openResInputStream(Context context, String featureId, String tipsType) {
        if (Objects.isNull(context) || TextUtils2.isEmpty(featureId) || TextUtils2.isEmpty(tipsType)) {
            return Optional.empty();
        }

        Optional<File> resFile = findResFile(context, featureId, tipsType);

        try {
            if (resFile.isPresent()) {
                return Optional.ofNullable(new FileInputStream(resFile.get()));
            }
            return Optional.ofNullable(openResStream(context, featureId));
        } catch (IOException e) {
            LogUtils.error("getResInputStream: " + e.getClass().getName());
            return Optional.empty();
        }
    }

    /**
     * JsonSanitizer turns JSON-like input into well-formed JSON before Gson parses it. Any
     * exception is logged and gives empty.
     */
    private static Optional<TipsJsonEntity> parseRes(String jsonStr) {
        String sanitizerJson = JsonSanitizer.sanitize(jsonStr);

        Optional<TipsJsonEntity> tipsJson = Optional.empty();

        try {
            tipsJson = JsonUtils.fromJson(sanitizerJson, TipsJsonEntity.class);
        } catch (JsonSyntaxException e) {
            LogUtils.error("paserRes: " + JsonSyntaxException.class.getSimpleName());
        } catch (Exception e) {
            LogUtils.error("paserRes: " + e.getClass().getSimpleName());
        }
        return tipsJson;
    }

    /**
     * Returns empty on a null context or empty ids; otherwise it reads, parses and builds, and any
     * step can end the chain.
     */
    public static Optional<TipsBean> loadTips(Context context, String featureId, String tipsType) {
        if (Objects.isNull(context) || TextUtils2.isEmpty(featureId) || TextUtils2.isEmpty(tipsType)) {
            return Optional.empty();
        }
        String jsonStr = readResFile(context, featureId, tipsType);
        return parseRes(jsonStr).flatMap(tipsJson -> buildTipsBean(context, tipsJson));
    }

    /**
     * Reads the whole stream as UTF-8, and try-with-resources closes both the source and the
     * stream. Any failure returns TextUtils2.empty(), which parseRes still receives.
     */
    private static String readResFile(Context context, String featureId, String tipsType) {
        Optional<InputStream> inputStream = openResInputStream(context, featureId, tipsType);
        if (!inputStream.isPresent()) {
            return TextUtils2.empty();
        }
        try (InputStream stream = inputStream.get();
             BufferedSource source = Okio.buffer(Okio.source(stream))) {
            return source.readUtf8();
        } catch (IOException e) {
            LogUtils.error("readResFile: " + e.getClass().getSimpleName());
        } catch (Exception e) {
            LogUtils.error("readResFile: " + e.getClass().getSimpleName());
        }
        return TextUtils2.empty();
    }
}
