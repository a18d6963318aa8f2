/*
 * Static entry points that act on the shared HiAnalyticsDataManager singleton, whose context field
 * serves as the "SDK is initialized" marker. setAppid, setCacheSize and clearCachedData do their
 * work only once that context is set, while setCustomPkgName works only before it is set. Per-tag
 * operations go through the manager's instances map, which is keyed by tag and holds TagInstance
 * objects with their handlers. Wrong call order or invalid input is logged and then ignored; none
 * of these methods throw for it.
 */
package com.huawei.hianalytics.process;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hianalytics.HiAnalyticsDataManager;
import com.huawei.hianalytics.ParamChecker;
import com.huawei.hianalytics.SdkConfigManager;
import com.huawei.hianalytics.SdkSettings;
import com.huawei.hianalytics.SdkSwitch;
import com.huawei.hianalytics.TagInstance;
import com.huawei.hianalytics.UuidUtil;
import com.huawei.hianalytics.common.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * HiAnalyticsSDK入口类
 */
public class HiAnalyticsManager {
    /**
     * 设置AppId
     *
     * @param appid
     *            APPID
     */
    public static void setAppid(String appid) {
        HiAnalyticsDataManager manager = HiAnalyticsDataManager.getInstance();
        Logger.info(HiAnalyticsDataManager.TAG, "HiAnalyticsDataManager.setAppid(String appid) is execute.");
        // A null context means init has not run yet, so there is no package name available to pass
        // along below.
        Context context = manager.context;
        if (context == null) {
            Logger.warn(HiAnalyticsDataManager.TAG, "sdk is not init");
        } else {
            // ParamChecker receives a pattern and the app's package name as a second value. The
            // pattern allows a first character that is a letter, digit or underscore, followed by
            // up to 255 letters, digits, dots, spaces, underscores or hyphens, so "my_app.1"
            // matches and the maximum is 256 characters.
            SdkConfigManager.getInstance().config.appId = ParamChecker.checkString("appID", appid,
                    "[a-zA-Z0-9_][a-zA-Z0-9. _-]{0,255}", context.getPackageName());
        }
    }

    /**
     * 设置全局生效的APP自定义包名
     */
    public static void setCustomPkgName(String pkgName) {
        // This setter is refused once the context exists, so it has to run before init.
        if (HiAnalyticsDataManager.getInstance().context != null) {
            Logger.warn(HiAnalyticsDataManager.TAG, "sdk is init,Must before init");
            return;
        }
        // TextUtils.isEmpty covers both null and "". A name of exactly 256 characters is accepted;
        // 257 or more is rejected.
        if (TextUtils.isEmpty(pkgName) || pkgName.length() > 256) {
            Logger.error(HiAnalyticsDataManager.TAG, "customPkgName check failed");
            return;
        }
        SdkSettings.setCustomPkgName(pkgName);
    }

    /**
     * 设置缓存队列Size，SDK未初始化时不生效
     */
    public static void setCacheSize(int size) {
        HiAnalyticsDataManager manager = HiAnalyticsDataManager.getInstance();
        Logger.info(HiAnalyticsDataManager.TAG, "HiAnalyticsDataManager.setSPCacheSize is execute.");
        if (manager.context == null) {
            Logger.warn(HiAnalyticsDataManager.TAG, "sdk is not init");
        } else {
            // The raw size passes through ParamChecker.checkInt with 10 and 5 before it reaches
            // SdkSettings.
            SdkSettings.setCacheSize(ParamChecker.checkInt(size, 10, 5));
        }
    }

    /**
     * 清除未上报缓存数据<br>
     * 注意：请慎重使用此方法，调用即会清空未发送的所有数据
     */
    public static void clearCachedData() {
        HiAnalyticsDataManager manager = HiAnalyticsDataManager.getInstance();
        Logger.info(HiAnalyticsDataManager.TAG, "clearCachedData() is execute.");
        if (manager.context == null) {
            Logger.warn(HiAnalyticsDataManager.TAG, "clearCachedData() sdk is not init");
        } else if (SdkSwitch.INSTANCE.isEnabled()) {
            Logger.info(HiAnalyticsDataManager.TAG, "HiAnalyticsDataManager.clearCachedData() All Tags is execute.");
            if (manager.instances.size() > 0) {
                // Each tag's handler drops its own unsent data, and that data cannot be recovered.
                for (TagInstance instance : manager.instances.values()) {
                    instance.handler.clearCachedData();
                }
            }
        }
    }

    /**
     * 根据tag获取对应实例
     *
     * @param tag
     * @return HiAnalyticsInstance
     */
    public static HiAnalyticsInstance getInstanceByTag(String tag) {
        return HiAnalyticsDataManager.getInstance().getInstanceByTag(tag);
    }

    /**
     * 获取所有已经初始化的tag
     *
     * @return List<String> 已初始化tag列表
     */
    public static List<String> getAllTags() {
        // The keys are copied into a new list, so the caller can change the result without
        // touching the manager's map.
        return new ArrayList<>(HiAnalyticsDataManager.getInstance().instances.keySet());
    }

    /**
     * 查看TAG是否已经初始化
     *
     * @param tag
     * @return boolean tag初始化标记
     */
    public static boolean getInitFlag(String tag) {
        HiAnalyticsDataManager manager = HiAnalyticsDataManager.getInstance();
        // A null tag returns false with a warning and never reaches the map lookup.
        if (tag == null) {
            Logger.warn(HiAnalyticsDataManager.TAG, "getInitFlag() tag Can't be null.");
            return false;
        }
        Logger.info(HiAnalyticsDataManager.TAG, "HiAnalyticsDataManager.getInitFlag(String tag) is execute.TAG: " + tag);
        return manager.instances.containsKey(tag);
    }

    /**
     * A null context yields "" instead of an identifier, so callers cannot tell this case apart
     * from an empty id.
     */
    public static String createUUID(Context ctx) {
        if (ctx == null) {
            Logger.warn(HiAnalyticsDataManager.TAG, "createUUID context is null");
            return "";
        }
        return UuidUtil.createUuid(ctx);
    }
}
