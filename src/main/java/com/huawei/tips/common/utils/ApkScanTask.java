/*
 * Runs a platform scan-install of one APK path on a background thread and reports success to a
 * callback, guarded by a 15-second timeout. onPreExecute starts ScanTimeoutTimer, doInBackground
 * calls PackageManagerEx.scanInstallApk, and onPostExecute passes the result on and cancels the
 * timer. If the timer fires while the task is still running, it cancels the task and reports false
 * in place of a result. The context and the task are held through weak references, so neither the
 * task nor the timer keeps them reachable.
 */
package com.huawei.tips.common.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.CountDownTimer;

import com.huawei.android.app.PackageManagerEx;
import com.huawei.android.util.NoExtAPIException;
import com.huawei.tips.base.util.LogUtils;

import java.lang.ref.WeakReference;
import java.util.Optional;

/**
 * 扫描安装apk的异步任务
 */
public class ApkScanTask extends AsyncTask<String, Void, Boolean> {
    /**
     * Checked only for reachability in onPostExecute; the context itself is never used.
     */
    private WeakReference<Context> mContextRef;

    private ScanCallback mCallback;

    /**
     * Created in onPreExecute and cleared in onPostExecute, so it exists only while a scan is
     * pending.
     */
    private ScanTimeoutTimer mTimer;

    public ApkScanTask(Context context, ScanCallback callback) {
        mContextRef = new WeakReference<>(context);
        mCallback = callback;
    }

    /**
     * Only path[0] is scanned. With no argument, or when either catch logs an exception, the
     * result stays false.
     */
    @Override
    protected Boolean doInBackground(String... path) {
        Boolean scanResult = false;
        if ((path == null) || (path.length <= 0)) {
            return scanResult;
        }
        try {
            scanResult = PackageManagerEx.scanInstallApk(path[0]);
        } catch (NoExtAPIException e) {
            LogUtils.error("NoExtAPIException");
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
        return scanResult;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        LogUtils.info("onPostExecute");
        if ((mContextRef == null) || (mContextRef.get() == null)) {
            return;
        }

        Optional.ofNullable(mCallback).ifPresent(callback -> callback.onScanResult(result));

        mTimer.cancel();
        mTimer = null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        LogUtils.info("onPreExecute");
        mTimer = new ScanTimeoutTimer(this);
        mTimer.start();
    }

    /**
     * 扫描callback
     */
    public interface ScanCallback {
        /**
         * 扫描结果
         *
         * @param installApkSuccess 结果
         */
        void onScanResult(boolean installApkSuccess);
    }

    static class ScanTimeoutTimer extends CountDownTimer {
        private final WeakReference<ApkScanTask> taskRef;

        ScanTimeoutTimer(ApkScanTask apkScanTask) {
            super(15000L, 15000L);
            taskRef = new WeakReference<>(apkScanTask);
        }

        @Override
        public void onFinish() {
            LogUtils.info("onFinish !");

            ApkScanTask apkScanTask = taskRef.get();
            if (apkScanTask == null) {
                return;
            }
            // cancel(true) makes AsyncTask call onCancelled rather than onPostExecute, so the
            // false sent here is the only result the callback receives.
            if (apkScanTask.getStatus() == AsyncTask.Status.RUNNING) {
                apkScanTask.cancel(true);

                Optional.ofNullable(apkScanTask.mCallback).ifPresent(callback -> callback.onScanResult(false));
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            LogUtils.info("onTick !");
        }
    }
}
