package com.huawei.tips.download.net;

import com.huawei.tips.base.util.TextUtils2;
import com.huawei.tips.common.utils.DeviceUtils;
import com.huawei.tips.locale.LocaleMapper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class RequestIdGenerator {
    /**
     * A fixed block of fifteen zeros takes the place of the caller's segment.
     */
    public static String generateDefaultRequestId() {
        return generateRequestId("000000000000000");
    }

    public static String generateRequestId(String segment) {
        // Dots in the EMUI version become hyphens. Locale.ENGLISH keeps the date digits in ASCII
        // on every device locale.
        return DeviceUtils.getEmuiVersion().replace('.', '-') + DeviceUtils.getVersionCode() + segment + new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(new Date()) + LocaleMapper.getInstance().joinLocaleParts(TextUtils2.empty());
    }
}
