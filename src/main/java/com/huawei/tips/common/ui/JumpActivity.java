/*
 * Routes a jump request given in the activity's extras. After parsing them into an IntentParser,
 * it launches and reports the target at once, or, when a direct launch needs the Tips package and
 * none is installed, offers to restore it from a preset path. The restore dialog runs ApkScanTask.
 * Its callback either launches and finishes, or, for a path that PackageUtils.isHmPackageName
 * accepts, waits for the ABILITY_ADDED broadcast under a JumpManager count-down. The public
 * methods onJumpOver() and onRestoreFailed() finish the activity or return the dialog to its retry
 * state.
 */
package com.huawei.tips.common.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.huawei.secure.android.common.intent.SafeBundle;
import com.huawei.tips.R;
import com.huawei.tips.base.ui.NoViewActivity;
import com.huawei.tips.base.util.LogUtils;
import com.huawei.tips.base.util.TextUtils2;
import com.huawei.tips.common.utils.ApkScanTask;
import com.huawei.tips.common.utils.FileUtils;
import com.huawei.tips.common.utils.PackageUtils;
import com.huawei.tips.receiver.TipsInstalledReceiver;
import com.huawei.tips.support.JumpManager;
import com.huawei.tips.actions.TipsReport;
import com.huawei.tips.intent.IntentParser;

import java.util.Optional;

/**
 * 跳转归一页
 * 三方通知栏、三方弹窗、tips推荐页在此页处理跳转逻辑
 */
public final class JumpActivity extends NoViewActivity {
    /**
     * The dialog's positive button, set only after showRecoverDialog() has shown the dialog.
     * startRecover() and onRestoreFailed() switch it between its busy and retry states.
     */
    private Button recoverButton;


    /**
     * Created once and registered only for a restore path that isHmPackageName accepts;
     * onDestroy() unregisters it when it is non-null.
     */
    private TipsInstalledReceiver installedReceiver;
    /**
     * Launches first so that the report can carry whether the launch succeeded, then closes the
     * activity whatever the result.
     */
    private void reportAndFinish(IntentParser item) {
        boolean isLaunched = item.launch(this);
        reportJump(item, isLaunched);
        finish();
    }

    /**
     * Picks the report by jump source: recommendation jumps also send the launch result, while
     * third-party dialog and notification jumps send only the item. Unknown sources are logged and
     * not reported.
     */
    private void reportJump(IntentParser item, boolean isLaunchSucc) {
        if (item == null || TextUtils2.isEmpty(item.getJumpSource())) {
            LogUtils.warn("jump resource type null");
            return;
        }
        LogUtils.info("report type:" + item.getJumpSource());
        switch (item.getJumpSource()) {
            case "recommend":
                TipsReport.reportResult(item, isLaunchSucc);
                break;
            case "third_dlg":
                TipsReport.reportDialog(item);
                break;
            case "notify":
                TipsReport.reportNotify(item);
                break;
            default:
                LogUtils.warn("unknown jump resource type");
                break;
        }
    }

    private Optional<IntentParser> parseJumpItem(SafeBundle extras) {
        return IntentParser.parseBundle(safeExtras);
    }

    /**
     * Called from the ApkScanTask callback. For an ordinary path the restored app launches at
     * once. For an isHmPackageName path, installation finishes later through the broadcast, so the
     * method starts JumpManager's count-down and leaves the dialog open.
     */
    private void onRestoreResult(String path, IntentParser item, boolean result) {
        LogUtils.info("restore:" + result);
        if (result) {
            if (!PackageUtils.isHmPackageName(path)) {
                LogUtils.info("app restored!");
                item.launch(this);
                dismissDialog();
                finish();
            } else {
                // hm包，等待安装广播
                LogUtils.info("app restored hm!");
                JumpManager.getInstance().startCountDown();
            }
        } else {
          onRestoreFailed();
        }

    }

    private void onRecoverConfirmed(IntentParser item, String path, DialogInterface dlg, int which) {
        startRecover(item, path);
    }

    private void onRecoverCancelled(DialogInterface dlg, int which) {
        dismissDialog();
        finish();
    }

    /**
     * Returns false in every case, so the dialog still handles the key after this listener.
     */
    private boolean onKeyCancel(DialogInterface dlg, int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogUtils.info("onCancel");
            dismissDialog();
            finish();
        }
        return false;
    }

    private void onRecoverClick(IntentParser item, String path, View view) {
        startRecover(item, path);
    }

    /**
     * Listens only for the "common.event.ABILITY_ADDED" action; the receiver object is made once
     * and reused on later registrations.
     */
    private void registerInstallReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("common.event.ABILITY_ADDED");
        if (installedReceiver == null) {
            installedReceiver = new TipsInstalledReceiver();
        }
        registerReceiver(installedReceiver, filter);
    }

    /**
     * If a Tips package is installed by now, restoring is skipped and the item launches. Otherwise
     * this activity and the item are attached to JumpManager before the scan. The button is
     * disabled, which blocks repeated taps, and ApkScanTask starts on the path.
     */
    private void startRecover(IntentParser item, String path) {
        if (PackageUtils.findInstalledTipsPackage(this).isPresent()) {
            reportAndFinish(item);
            return;
        }
        JumpManager.getInstance().attach(this, item);
        LogUtils.info("app restored:" + path);
        if (recoverButton == null) {
            LogUtils.warn("params null.");
            return;
        }
        recoverButton.setEnabled(false);
        recoverButton.setTextColor(getColor(R.color.text_color_hight_light_disabled));
        recoverButton.setText(getString(R.string.recovery_text_ing));
        new ApkScanTask(this, restored -> onRestoreResult(path, item, restored)).execute(path);
    }

    private void showRecoverDialog(IntentParser item) {
        LogUtils.info("showRecoverAppDlg");
        String path = PackageUtils.getRestorePath();
        if (PackageUtils.isHmPackageName(path)) {
            registerInstallReceiver();
        }
        // The dialog can't be cancelled by touching outside or by cancel, so it ends only through
        // its buttons, the back key or code.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.warn_text);
        builder.setMessage(R.string.warn_message_text);
        builder.setPositiveButton(R.string.recovery_text,
                (dialog, which) -> onRecoverConfirmed(item, path, dialog, which));
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> onRecoverCancelled(dialog, which));
        builder.setOnKeyListener((dialog, keyCode, event)-> onKeyCancel(dialog, keyCode, event));
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        // Buttons exist only after show(), so this must follow it.
        recoverButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Replacing the positive button's click listener removes AlertDialog's automatic dismiss,
        // so the dialog stays open while the scan runs.
        recoverButton.setOnClickListener(v -> onRecoverClick(item, path, v));
    }

    public void onJumpOver() {
        LogUtils.info("jumpOver");
        finish();
    }

    /**
     * Puts the dialog into a retry state with the failure message; does nothing if the dialog was
     * never shown.
     */
    public void onRestoreFailed() {
        LogUtils.info("restoreFail");
        if (dialog == null || recoverButton == null) {
            LogUtils.warn("params null.");
            return;
        }
        dialog.setMessage(getString(R.string.reinstall_hwtips_failed));
        recoverButton.setEnabled(true);
        recoverButton.setTextColor(getColor(R.color.color_control_high_light));
        recoverButton.setText(getString(R.string.recovery_text));
    }

    @Override
    protected void onDestroy() {
        LogUtils.info("onDestroy");
        if (installedReceiver != null) {
            unregisterReceiver(installedReceiver);
        }
        // Cancels JumpManager's timer so that a pending count-down does not outlive the activity.
        JumpManager.getInstance().cancelTimer();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the routing is repeated after returning from another screen.
        IntentParser item = Optional.ofNullable(safeExtras)
                .flatMap(this::parseJumpItem)
                .orElse(null);

        if (item == null) {
            finish();
            return;
        }
        boolean isDirectLaunch = item.isDirectLaunch();
        // Only a direct launch with no Tips package installed goes on to restoring; every other
        // item launches and finishes at once.
        if (!isDirectLaunch || PackageUtils.findInstalledTipsPackage(this).isPresent()) {
            reportAndFinish(item);
            return;
        }

        String path = PackageUtils.getRestorePath();
        // Without a valid preset restore directory there is nothing to restore, so the activity
        // closes without reporting.
        if (!FileUtils.isDirPathValid(path)) {
            LogUtils.error("hwtips do not preset");
            finish();
            return;
        }
        // Back from another screen while the recover dialog shows: it stays, and no second one
        // is stacked on it.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        overridePendingTransition(34209801, 0);
        showRecoverDialog(item);
    }
}
