/*
 * Shows a non-cancelable dialog announcing a privacy update and routes its outcome. Cancel records
 * a refusal, clears the checkbox setting, updates the stored privacy version, then finishes and
 * hides the task from recents. Confirm also updates the version. If the checkbox setting is on, it
 * records agreement and closes. Otherwise it opens the privacy policy screen and leaves the dialog
 * up. A link inside the dialog text opens the privacy statement, and a local broadcast closes the
 * screen the same way the other exits do.
 */
package com.huawei.tips.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.tips.R;
import com.huawei.tips.base.BaseApp;
import com.huawei.tips.base.ui.BaseDlgActivity;
import com.huawei.tips.base.util.LogUtils;
import com.huawei.tips.common.ui.ClickableTextHelper;
import com.huawei.tips.common.utils.ServiceUtils;
import com.huawei.tips.common.utils.SystemUtils;
import com.huawei.tips.intent.IntentJumper;
import com.huawei.tips.privacy.PrivacyVersionUtils;
import com.huawei.tips.receiver.PrivacyUpgradeScheduler;

public class PrivacyUpgradeDialog extends BaseDlgActivity {
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private CloseReceiver closeReceiver;

    private void closeTask() {
        // Removes this activity's task from the recents list once the flow is done.
        ServiceUtils.excludeTaskFromRecents(this, getTaskId());
    }

    private void openPrivacyPolicy() {
        Intent intent = new Intent(this, PrivacyPolicyActivity.class);
        // A new-task flag plus an extra that marks the launch as coming from the upgrade prompt.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("from_privacy_upgrade", true);

        IntentJumper.IntentJumperBuilder jumperBuilder = IntentJumper.builder();
        jumperBuilder.setContext(this);
        jumperBuilder.setIntent(intent);
        jumperBuilder.build().startActivity();
    }

    private void openPrivacyStatement() {
        Intent intent = new Intent("com.huawei.tips.action.PRIVACY_STATEMENT");
        // Limiting the implicit action to this app's own package means only its own statement
        // screen can receive it.
        intent.setPackage(this.getPackageName());

        IntentJumper.IntentJumperBuilder jumperBuilder = IntentJumper.builder();
        jumperBuilder.setContext(this);
        jumperBuilder.setIntent(intent);
        jumperBuilder.build().startActivity();
    }

    private void onNegativeClicked(DialogInterface dialog, int whichButton) {
        // Records the refusal before the checkbox and version are updated.
        PrivacyVersionUtils.recordPrivacyOperation(BaseApp.getApplication(), false,
            true);

        SystemUtils.setCheckboxChecked(this, false);

        PrivacyVersionUtils.updatePrivacyVersion(this);

        finish();
        closeTask();
    }

    private void onConfirmClicked(View view) {
        // The stored checkbox state decides the branch: checked means agreement can be recorded
        // directly.
        boolean isCheckboxChecked = SystemUtils.isCheckboxChecked(this);
        SystemUtils.setCheckboxChecked(this, isCheckboxChecked);

        PrivacyVersionUtils.updatePrivacyVersion(this);

        // The version is already updated on both branches, so an unchecked user who returns from
        // the policy screen is not treated as on the old version.
        if (isCheckboxChecked) {
            // Report User Agreement
            PrivacyVersionUtils.recordPrivacyOperation(BaseApp.getApplication(), true, true);

            finish();
            closeTask();
        } else {
            // jump to PrivacyPolicyActivity
            LogUtils.info("open SmartLearning");
            // The dialog is not dismissed here, so it is still showing when the user comes back.
            openPrivacyPolicy();
        }
    }

    private void registerCloseReceiver() {
        closeReceiver = new CloseReceiver();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.huawei.tips.action.CLOSE_PRIVACY_UPGRADE_DIALOG");
        LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver,
            intentFilter);
    }

    private void showPrivacyUpdateDialog() {
        // Keeps a second dialog from being stacked on one that is already showing.
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        LogUtils.info("showPrivacyUpdateDialog");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View textEntryView =
            inflater.inflate(R.layout.dialog_privacy_update, null);
        // Without a content view there is no dialog to show, so the screen closes.
        if (textEntryView == null) {
            finish();
            return;
        }

        TextView infoView = textEntryView.findViewById(R.id.info);
        // Makes the statement title inside the reference sentence a tappable link handled by
        // PolicyLinkSpan.
        ClickableTextHelper.setClickableSpanText(this, infoView,
            this.getString(R.string.privacy_update_reference),
            this.getString(R.string.title_privacy_statement),
            new PolicyLinkSpan());

        builder.setView(textEntryView);
        builder.setTitle(R.string.privacy_update_notification);
        // A placeholder listener; it is replaced after show() below.
        builder.setPositiveButton(R.string.done_agree, (dialog, whichButton) -> {
        });
        builder.setNegativeButton(R.string.cancel,
            (dialog, whichButton) -> {
                onNegativeClicked(dialog, whichButton);
            });

        dialog = builder.create();
        // The dialog can only be left through its buttons or the close broadcast.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        // replaces the default listener so the dialog is not dismissed automatically
        // getButton only returns the button after show(), so the listener has to be set after this
        // point.
        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener((view) -> {
            onConfirmClicked(view);
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cancels the scheduled upgrade prompt first, since the prompt is now on screen.
        PrivacyUpgradeScheduler.cancelPrivacyUpgrade(this);
        showPrivacyUpdateDialog();
        registerCloseReceiver();
    }

    @Override
    protected void onDestroy() {
        LogUtils.info("onDestroy");

        // Dismisses the dialog before the activity is torn down.
        dismissDialog();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);

        super.onDestroy();
    }

    private class PolicyLinkSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            // Tapping the link also updates the stored version before the statement opens.
            PrivacyVersionUtils.updatePrivacyVersion(PrivacyUpgradeDialog.this);
            openPrivacyStatement();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            if (ds == null) {
                return;
            }

            super.updateDrawState(ds);
            // Draws the link in the theme's link color without an underline.
            ds.setColor(getResources().getColor(R.color.text_color_link, getTheme()));
            ds.setUnderlineText(false);
        }
    }

    class CloseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context,
                              Intent intent) {
            // Closes the screen the same way as the cancel and confirmed paths, without recording
            // any choice.
            finish();
            closeTask();
        }
    }
}
