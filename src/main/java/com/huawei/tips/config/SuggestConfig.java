/*
 * Loads named boolean switches from an XML file once per process, preferring a device
 * configuration file and otherwise a bundled asset. The holder class builds the single instance on
 * the first getInstance call. Its constructor opens the stream, parses each item element into the
 * map, then forces the smart-screenshot switch off when the system lacks support. Failures are
 * logged, and the switches parsed before the failure are kept.
 */
package com.huawei.tips.config;

import android.app.Application;
import android.content.Context;
import android.util.Xml;

import com.huawei.tips.base.BaseApp;
import com.huawei.tips.base.util.CollectionUtils;
import com.huawei.tips.base.util.LogUtils;
import com.huawei.tips.common.utils.DeviceUtils;
import com.huawei.tips.common.utils.SystemUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Optional;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 开关配置文件，读取为开关名称到开关值的映射
 */
public class SuggestConfig {
    /**
     * Filled only during construction; getSwitches hands out this same map object, not a copy.
     */
    private Map<String, Boolean> switches = CollectionUtils.newHashMap();

    private SuggestConfig() {
        loadConfig();
    }

    /**
     * 优先打开系统配置文件，不存在时打开assets中的默认配置
     *
     * @param context context
     * @return 配置文件输入流
     * @throws IOException 打开失败
     */
    private InputStream openConfigStream(Context context) throws IOException {
        Optional<File> optional = DeviceUtils.getCfgFile("xml/cfgHwSuggest.xml");
        // The asset cfgHwTips.xml, which has a different name from the device file, is opened only
        // when getCfgFile finds no device file.
        return optional.isPresent()
                ? new FileInputStream(optional.get())
                : context.getAssets().open("cfgHwTips.xml");
    }

    /**
     * SuggestConfig
     *
     * @return SuggestConfig
     */
    public static SuggestConfig getInstance() {
        // The JVM initialises Holder once, on first access, which gives lazy one-time
        // construction; a load that failed is never retried.
        return Holder.instance;
    }

    private void loadConfig() {
        Application context = BaseApp.getApplication();
        // Without an application context nothing is read, and because the instance is built once
        // the map stays empty for the life of the process.
        if (context == null) {
            LogUtils.warn("context is null!");
            return;
        }
        try (InputStream inputStream = openConfigStream(context)) {
            parseConfig(inputStream);
            // Runs after parsing, so it overrides whatever value the file gave this switch.
            if (!SystemUtils.isSmartScreenshotSupported()) {
                switches.put("tips_smart_screenshot_support", false);
                LogUtils.warn("smart short not supported");
            }
        } catch (IOException e) {
            LogUtils.error("local default cfg file error, io exception!");
        } catch (Exception ex) {
            LogUtils.logThrowable(ex);
        }
    }

    private void parseConfig(InputStream inputStream) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, StandardCharsets.UTF_8.name());
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && "item".equalsIgnoreCase(parser.getName())) {
                    // Only the first attribute of an item is used, its name as the key and its
                    // value as the flag: <item tips_x="true"/> stores tips_x -> true. An item with
                    // no attributes throws IndexOutOfBoundsException, which the handler below
                    // catches, ending the parse.
                    String name = parser.getAttributeName(0);
                    String value = parser.getAttributeValue(0);

                    // parseBoolean yields true only for "true" in any case; "1" or "yes" store
                    // false. A repeated key overwrites the earlier value.
                    switches.put(name, Boolean.parseBoolean(value));
                }
                event = parser.next();
            }
        } catch (XmlPullParserException | IOException ex) {
            // A parse error ends the loop, but entries already put stay in the map.
            LogUtils.error("parse error:" + ex.getClass().getName());
        } catch (Exception ex) {
            LogUtils.logThrowable(ex);
        }
    }

    /**
     * 获取开关集合
     * (key: 开关名称 xml.item.name, value: true or false)
     *
     * @return switches
     */
    public Map<String, Boolean> getSwitches() {
        return switches;
    }

    private static class Holder {
        private static final SuggestConfig instance = new SuggestConfig();
    }
}
