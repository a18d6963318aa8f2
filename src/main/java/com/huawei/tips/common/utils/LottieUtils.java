/*
 * Configures a Lottie animation view from an asset animation file and an images folder, then
 * starts it. If any argument is missing, only a warning is logged.
 */
package com.huawei.tips.common.utils;

import com.airbnb.lottie.LottieAnimationView;
import com.huawei.tips.base.util.LogUtils;
import com.huawei.tips.base.util.TextUtils2;

/**
 * 动画相关处理
 */
public class LottieUtils {
    /**
     * 设置动画的基础必要信息
     *
     * @param lottie     动画view
     * @param animName   动画文件名称
     * @param imgsFolder 图片文件夹
     * @param loopCount  播放次数
     */
    public static void setupLottieAnimation(LottieAnimationView lottie, String animName, String imgsFolder,
            int loopCount) {
        if (lottie == null || TextUtils2.isEmpty(animName) || TextUtils2.isEmpty(imgsFolder)) {
            LogUtils.warn("params null.");
        } else {
            // The images folder is set before the animation is loaded, and playback starts only
            // after looping and the repeat count are applied.
            lottie.setImageAssetsFolder(imgsFolder);
            lottie.setAnimation(animName);
            lottie.loop(true);
            lottie.setRepeatCount(loopCount);
            lottie.playAnimation();
        }
    }
}
