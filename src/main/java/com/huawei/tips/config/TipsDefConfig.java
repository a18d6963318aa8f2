/*
 * Reads four default-content strings, two product names and two version strings, from a device XML
 * file into a plain holder. load walks the pull-parser events and passes each start tag to
 * parseTag, which matches the tag name and copies the element's text into the matching field. Each
 * call builds a new object and parses again. A missing or unreadable file leaves every field not
 * yet set at null.
 */
package com.huawei.tips.config;

import android.util.Xml;

import com.huawei.tips.base.util.LogUtils;
import com.huawei.tips.common.utils.DeviceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 默认内容配置，读取自config.xml
 */
public class TipsDefConfig {
    /**
     * These fields stay null unless parseTag finds their tag.
     */
    private String tipsProduct;

    private String manualProduct;

    private String emuiVersion;

    private String romVersion;

    private TipsDefConfig() {
    }

    /** parse default config.xml file
     *
     * @return TipsDefConfig Object
     */
    public static TipsDefConfig load() {
        XmlPullParser parser = Xml.newPullParser();
        TipsDefConfig config = new TipsDefConfig();
        Optional<File> optional = DeviceUtils.getCfgFile("/hw_tips/defaultcontent/config.xml");
        if (!optional.isPresent()) {
            // With no file present the empty config is returned without parsing or logging.
            return config;
        }
        try (FileInputStream inputStream = new FileInputStream(optional.get())) {
            parser.setInput(inputStream, StandardCharsets.UTF_8.name());
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        parseTag(parser, config);
                        break;
                    // After nextText the parser already sits on that element's end tag, and the
                    // next() below skips it. So this branch sees only end tags of elements not
                    // read as text, such as root or unsupported tags.
                    case XmlPullParser.END_TAG:
                        LogUtils.info("parse file end!");
                        break;
                    default:
                        // Text events, such as the whitespace between tags, land here and are
                        // logged with their numeric event type.
                        LogUtils.info("event type not support:" + event);
                }
                event = parser.next();
            }
        } catch (XmlPullParserException | IOException ex) {
            // Fields set before the error keep their values, so a partly parsed config is still
            // returned.
            LogUtils.error("parse file failed: " + ex.getClass().getName());
        }
        LogUtils.info(config.toString());
        return config;
    }

    private static void parseTag(XmlPullParser parser, TipsDefConfig config)
            throws IOException, XmlPullParserException {
        // getName is non-null on a start tag. An unknown tag is only logged, and any child tags it
        // has still arrive as their own start events.
        switch (parser.getName()) {
            case "root":
                LogUtils.info("start parse xml!");
                break;
            case "tips_product":
                // nextText returns the element's text and leaves the parser on its end tag; an
                // empty element gives "", and a child element inside throws, which ends the parse.
                config.setTipsProduct(parser.nextText());
                break;
            case "manual_product":
                config.setManualProduct(parser.nextText());
                break;
            case "emui_version":
                config.setEmuiVersion(parser.nextText());
                break;
            case "rom_version":
                config.setRomVersion(parser.nextText());
                break;
            default:
                LogUtils.info("tag not support:" + parser.getName());
                break;
        }
    }

    public String getEmuiVersion() {
        return emuiVersion;
    }

    public String getManualProduct() {
        return manualProduct;
    }

    public String getRomVersion() {
        return romVersion;
    }

    public String getTipsProduct() {
        return tipsProduct;
    }

    public void setEmuiVersion(String emuiVersion) {
        this.emuiVersion = emuiVersion;
    }

    public void setManualProduct(String manualProduct) {
        this.manualProduct = manualProduct;
    }

    public void setRomVersion(String romVersion) {
        this.romVersion = romVersion;
    }

    public void setTipsProduct(String tipsProduct) {
        this.tipsProduct = tipsProduct;
    }

    @Override
    public String toString() {
        // The labels differ from the field names; the values are read through the getters.
        return "TipsDefConfig(mTipsProduct=" + getTipsProduct() + ", mManunalProduct=" + getManualProduct() +
                ", mEmuiVersion=" + getEmuiVersion() + ", mRomVersion=" + getRomVersion() + ")";
    }
}
