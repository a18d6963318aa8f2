/*
 * Process-wide singleton that ties one JumpActivity to an IntentParser and a 10-second timer.
 * attach stores both only when PackageUtils reports the restore path; startCountDown arms the
 * timer, and on expiry it reports a failed restore. release cancels the timer, launches through
 * the parser from the activity and reports the jump as over. Each report clears the activity, so
 * after one of them fires the other does nothing.
 */
package com.huawei.tips.support;

import android.os.CountDownTimer;

import com.huawei.tips.base.util.LogUtils;
import com.huawei.tips.common.ui.JumpActivity;
import com.huawei.tips.common.utils.PackageUtils;
import com.huawei.tips.intent.IntentParser;

/**
 * 管理JumpActivity的跳转与恢复超时
 *
 */
public class JumpManager {
    /**
     * Jump倒计时(毫秒)
     */
    public static final long JUMP_COUNT_DURATION = 10000;

    /**
     * Set only by attach and cleared after onJumpOver or onRestoreFailed; the callback is never
     * cleared.
     */
    private JumpActivity activity;

    private IntentParser callback;

    private CountDownTimer countDownTimer;

    private JumpManager() {
    }

    /**
     * 单例
     *
     * @return JumpManager
     */
    public static JumpManager getInstance() {
        return Holder.instance;
    }

    private void finishJump() {
        if (activity != null) {
            activity.onJumpOver();
            activity = null;
        }
    }

    private void finishRestore() {
        if (activity != null) {
            activity.onRestoreFailed();
            activity = null;
        }
    }

    /**
     * 取消计时器
     */
    public void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * release
     */
    public void release() {
        cancelTimer();
        // Both must be set, so if the timer already fired and cleared the activity, release
        // launches nothing.
        if (callback != null && activity != null) {
            callback.launch(activity);
        }
        finishJump();
    }

    /**
     * attach
     *
     * @param activity JumpActivity
     * @param callback IntentParser
     */
    public void attach(JumpActivity activity, IntentParser callback) {
        // Off this path nothing is stored, so later release and timer expiry find no activity and
        // only cancel.
        if (!PackageUtils.isHmRestorePath()) {
            LogUtils.info("not hm os, dont get JumpActivity.");
            return;
        }
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * startCountDown
     */
    public void startCountDown() {
        // The interval equals the duration, and onTick does nothing, so only onFinish matters,
        // after 10000 ms.
        countDownTimer = new CountDownTimer(JUMP_COUNT_DURATION, JUMP_COUNT_DURATION) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                LogUtils.info("restore count finished!");
                finishRestore();
            }
        }.start();
    }

    private static class Holder {
        private static final JumpManager instance = new JumpManager();
    }
}
