/*
 * Hosts the switch that turns Tips smart learning on or off, with a summary that links to the
 * privacy statement and, on new versions, to the permission description. Turning the switch on
 * requires consent first. On old versions, an agreement dialog leads to a second privacy dialog
 * whose agree button enables learning; on new versions, a smart-learn dialog sends the user to an
 * external settings screen. The three dialog fields are shared by the show, dismiss and status-bar
 * methods. isDialogShowing lets onResume sync the switch with DeviceUtils.canRunTips only when no
 * consent dialog is up.
 */
package com.huawei.tips.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.secure.android.common.intent.SafeIntent;
import com.huawei.tips.R;
import com.huawei.tips.intent.IntentJumper;
import com.huawei.tips.base.ui.BaseActivity;
import com.huawei.tips.common.ui.PrivateFlagAction;
import com.huawei.tips.common.ui.DisplayUtils;
import com.huawei.tips.common.ui.ClickableTextHelper;
import com.huawei.tips.common.utils.DeviceType;
import com.huawei.tips.common.utils.DeviceUtils;
import com.huawei.tips.common.utils.SystemUtils;
import com.huawei.tips.common.utils.WindowUtils;
import com.huawei.tips.receiver.PrivacyUpgradeScheduler;
import com.huawei.tips.receiver.SelfRecommendScheduler;
import com.huawei.tips.service.ResDownloadWork;
import com.huawei.tips.privacy.PrivacyVersionUtils;
import com.huawei.tips.base.util.CollectionUtils;
import com.huawei.tips.base.util.LogUtils;
import com.huawei.uikit.phone.hwadvancedcardview.widget.HwAdvancedCardView;
import com.huawei.uikit.phone.hwswitch.widget.HwSwitch;

import huawei.android.widget.HwToolbar;

import lib.display.window.inset.model.SafeInsets;

import java.security.AccessController;
import java.util.List;
import java.util.Optional;

/**
 * 隐私模式管理界面
 *
 */
public final class PrivacyPolicyActivity extends BaseActivity {
    private HwToolbar toolbar;

    private TextView titleView;

    private HwSwitch privacySwitch;

    private TextView summaryView;

    /**
     * Each dialog field is set when its dialog is shown and set back to null by its dismiss
     * method, so a non-null value means the dialog may still be on screen.
     */
    private AlertDialog agreementDialog;

    private AlertDialog nextPrivacyDialog;

    private AlertDialog smartLearnDialog;

    private View rootView;

    @Override
    protected void onInsetTopChanged(int width, SafeInsets insets) {
        // A top inset change resizes the card, while a left inset change resizes the summary.
        adjustViewWidth(findViewById(R.id.cardview), width, insets);
    }

    @Override
    protected void onInsetLeftChanged(int width, SafeInsets insets) {
        adjustViewWidth(summaryView, width, insets);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils.info("onConfigurationChanged");
        
        // Re-applies status bar styling to the activity and to every dialog still referenced after
        // a configuration change.
        updateStatusBar();
        updateDialogWindows();
    }

    /**
     * Called when the activity is starting.
     *
     * @param savedInstanceState If the activity is being re-initialized after previously being
     *                           shut down then this Bundle contains the data it most recently
     *                           supplied in onSaveInstanceState(Bundle). Note: Otherwise it is null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccessController.doPrivileged(new PrivateFlagAction(this));
        setContentView(R.layout.activity_privacy_policy);
        rootView = findViewById(R.id.ll_root);
        // rootView must be found before padding is applied and before initViews, which passes it
        // to addLayoutListener.
        applyWindowPadding(rootView);
        initViews();
    }

    private void uncheckSwitch() {
        // On a checked switch, setChecked(false) fires onSwitchChanged with false, which turns
        // smart learning off, records a refusal and schedules downloads.
        Optional.ofNullable(privacySwitch).ifPresent(button -> button.setChecked(false));
    }

    private void dismissSmartLearnDialog() {
        // Setting the field to null lets isDialogShowing and updateDialogWindows skip this dialog
        // afterwards.
        Optional.ofNullable(smartLearnDialog).ifPresent(Dialog::dismiss);
        smartLearnDialog = null;
    }

    private void dismissAgreementDialog() {
        Optional.ofNullable(agreementDialog).ifPresent(Dialog::dismiss);
        agreementDialog = null;
    }

    private void dismissNextPrivacyDialog() {
        Optional.ofNullable(nextPrivacyDialog).ifPresent(Dialog::dismiss);
        nextPrivacyDialog = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismisses every consent dialog so none outlives the activity's window.
        dismissAgreementDialog();

        dismissNextPrivacyDialog();

        dismissSmartLearnDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();

        LogUtils.info("onResume");

        // On new versions, each resume turns learning off if authorization is missing, for example
        // after returning from the settings screen without granting it.
        if (SystemUtils.isNewVersion()) {
            if (!SystemUtils.isSmartLearnAuthorized(this)) {
                SystemUtils.setSmartLearnEnabled(this, false);
            }
        }

        // Skipped while a consent dialog is up, because the switch is checked before consent is
        // complete. Resetting it then would fire onSwitchChanged(false) and cut the flow short.
        if (!isDialogShowing() && privacySwitch.isChecked() != DeviceUtils.canRunTips(this)) {
            privacySwitch.setChecked(DeviceUtils.canRunTips(this));
        }

        updateDialogWindows();

        updateMarginsForFont();
    }

    @SuppressWarnings("AvoidInnerClasses")
    private class PermissionDescSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            openPermissionDesc();
        }

        @Override
        public void updateDrawState(TextPaint textPaint) {
            if (textPaint == null) {
                return;
            }
            super.updateDrawState(textPaint);
            textPaint.setColor(getResources().getColor(R.color.text_color_link, getTheme()));
            textPaint.setUnderlineText(false);
        }
    }

    @SuppressWarnings("AvoidInnerClasses")
    private class CommonPrivacyStatementSpan extends PrivacyStatementSpan {
        @Override
        public void onClick(View widget) {
            super.onClick(widget);
            // On tablets and expanded folds, opening the statement also closes the agreement
            // dialog and turns the switch back off; on other devices the dialog stays open.
            if (DeviceUtils.getDeviceType().equals(DeviceType.TABLET)
                    || (DeviceUtils.getDeviceType().equals(DeviceType.PHONE_FOLD) && DisplayUtils.isFoldExpanded())) {
                dismissAgreementDialog();
                uncheckSwitch();
            }
        }
    }

    @SuppressWarnings("AvoidInnerClasses")
    private class PrivacyStatementSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            openPrivacyStatement();
        }

        @Override
        public void updateDrawState(TextPaint textPaint) {
            if (textPaint == null) {
                return;
            }
            super.updateDrawState(textPaint);
            textPaint.setColor(getResources().getColor(R.color.text_color_link, getTheme()));
            textPaint.setUnderlineText(false);
        }
    }

    private void showSmartLearnDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.tips_open_smart_learn)
                .setMessage(R.string.open_smart_learn_switch_tips);
        builder.setPositiveButton(R.string.go_to_open, this::onSmartLearnConfirm);
        builder.setNegativeButton(android.R.string.cancel, this::onSmartLearnCancel);
        smartLearnDialog = builder.create();
        // Uses the shared show path, so this dialog gets the same non-cancelable and status-bar
        // handling as the others.
        showDialogWindow(smartLearnDialog);
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setToolbar(toolbar, getString(R.string.privacy_common_title));
    }

    private void initViews() {
        initToolbar();
        titleView = findViewById(R.id.tv_privacy_title);
        HwAdvancedCardView cardView = findViewById(R.id.cardview);
        cardView.i(false);
        privacySwitch = findViewById(R.id.privacy_policy_switch);
        // The initial state is set before the listener is attached, so it triggers no consent
        // flow.
        privacySwitch.setChecked(DeviceUtils.canRunTips(this));
        privacySwitch.setOnCheckedChangeListener(this::onSwitchChanged);
        initSummary();
        addLayoutListener(rootView);

        SafeIntent safeIntent = new SafeIntent(getIntent());
        // When launched from the privacy upgrade flow, the smart-learn dialog opens straight away.
        if (safeIntent.getBooleanExtra("from_privacy_upgrade", false)) {
            showSmartLearnDialog();
        }
    }

    private boolean isDialogShowing() {
        if (agreementDialog != null && agreementDialog.isShowing()) {
            return true;
        }

        if (nextPrivacyDialog != null && nextPrivacyDialog.isShowing()) {
            return true;
        }

        if (smartLearnDialog != null && smartLearnDialog.isShowing()) {
            return true;
        }

        return false;
    }

    private void jumpToHiAiSettings() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.huawei.hiai", "com.huawei.hiai.settings.SettingActivity"));
        IntentJumper.IntentJumperBuilder builder = IntentJumper.builder();
        builder.setContext(this);
        builder.setIntent(intent);
        // If the first settings component cannot be started, the same intent is retried with the
        // second component.
        boolean isJumped = builder.build().startActivity();
        if (!isJumped) {
            LogUtils.info("jumpToHwHiAi old.");
            intent.setComponent(new ComponentName("com.huawei.pengine",
                    "com.huawei.pengine.android.settings.SettingActivity"));
            builder = IntentJumper.builder();
            builder.setContext(this);
            builder.setIntent(intent);
            builder.build().startActivity();
        }
    }

    private void openPrivacyStatement() {
        // Cancels either the upgrade schedule or self-recommendation depending on the version,
        // updates the privacy version, then opens the statement inside this package.
        if (SystemUtils.isNewVersion()) {
            PrivacyUpgradeScheduler.cancelPrivacyUpgrade(this);
        } else {
            SelfRecommendScheduler.cancelSelfRecommendAndNotify(this);
        }
        PrivacyVersionUtils.updatePrivacyVersion(this);
        Intent intent = new Intent("com.huawei.tips.action.PRIVACY_STATEMENT");
        intent.setPackage(this.getPackageName());
        IntentJumper.IntentJumperBuilder builder = IntentJumper.builder();
        builder.setContext(this);
        builder.setIntent(intent);
        builder.build().startActivity();
    }

    private void onSmartLearnConfirm(DialogInterface dialogInterface, int button) {
        LogUtils.info("The switch of smart learning enabled is closed!");
        jumpToHiAiSettings();
        dismissSmartLearnDialog();
    }

    private void onSmartLearnCancel(DialogInterface dialogInterface, int button) {
        LogUtils.info("showPrivacyCNDialog --> cancel button is pressed!");
        PrivacyVersionUtils.recordPrivacyOperation(this, false, true);
        dismissSmartLearnDialog();
        uncheckSwitch();
    }

    private void onSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        // Every change, on or off, closes any upgrade dialog through a local broadcast, updates
        // the privacy version and cancels self-recommendation before consent is checked.
        sendCloseUpgradeBroadcast();
        PrivacyVersionUtils.updatePrivacyVersion(this);
        SelfRecommendScheduler.cancelSelfRecommendAndNotify(this);

        // Example: on an old version without agreement, checking the switch shows the agreement
        // dialog and returns here. The switch stays checked but learning stays off until
        // onNextPrivacyAgree.
        if (isChecked && !ensurePrivacyAccepted()) {
            // privacy not accepted yet, a dialog asks for it first
            return;
        }

        SystemUtils.setSmartLearnEnabled(this, isChecked);
        PrivacyVersionUtils.recordPrivacyOperation(this, isChecked, true);

        // Downloads are scheduled whether learning was switched on or off.
        ResDownloadWork.scheduleFixed(this);
    }

    private void sendCloseUpgradeBroadcast() {
        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(new Intent("com.huawei.tips.action.CLOSE_PRIVACY_UPGRADE_DIALOG"));
    }

    /**
     * Returns true when consent for the running version is already in place. Otherwise it shows
     * that version's consent dialog and returns false.
     */
    private boolean ensurePrivacyAccepted() {
        if (!SystemUtils.isNewVersion()) {
            if (!SystemUtils.isAgreementAccepted(this)) {
                showAgreementDialog();
                return false;
            }
        } else {
            if (!SystemUtils.isSmartLearnAuthorized(this)) {
                showSmartLearnDialog();
                return false;
            }
        }

        return true;
    }

    /**
     * Enables smart learning and schedules downloads first. setChecked then fires the listener
     * only if the switch had been unchecked meanwhile; on a switch still checked it fires none,
     * so the consent is recorded here.
     */
    private void onNextPrivacyAgree(DialogInterface dialogInterface, int button) {
        SystemUtils.setSmartLearnEnabled(this, true);
        ResDownloadWork.scheduleFixed(this);
        SelfRecommendScheduler.cancelSelfRecommendAndNotify(this);
        dismissNextPrivacyDialog();
        if (privacySwitch.isChecked()) {
            PrivacyVersionUtils.recordPrivacyOperation(this, true, true);
        }
        privacySwitch.setChecked(true);
    }

    private void onNextPrivacyCancel(DialogInterface dialogInterface, int button) {
        LogUtils.info("showNextPrivacyDialog --> cancel button is pressed!");
        PrivacyVersionUtils.recordPrivacyOperation(this, false, true);
        // Cancelling here records a refusal but sends the user back to the agreement step rather
        // than ending the flow; the switch stays checked.
        showAgreementDialog();
        dismissNextPrivacyDialog();
    }

    private void onAgreementConfirm(DialogInterface dialogInterface, int button) {
        // Agreeing moves on to the second privacy dialog; the switch stays checked while that
        // dialog is open.
        showNextPrivacyDialog();
        dismissAgreementDialog();
    }

    private void onAgreementCancel(DialogInterface dialogInterface, int button) {
        LogUtils.info("showPrivacyFirstPageDlg --> cancel button is pressed!");
        dismissAgreementDialog();
        // Unchecking after dismissal runs onSwitchChanged(false), so cancelling leaves learning
        // off and records a refusal.
        uncheckSwitch();
    }

    private void showDialogWindow(AlertDialog dialog) {
        if (dialog == null) {
            return;
        }
        // Consent dialogs cannot be dismissed by back or outside taps, so a button callback always
        // runs and keeps the switch and dialog fields consistent.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        WindowUtils.enableWindowFlag(dialog.getWindow());
        dialog.show();
        // After show, the status bar is styled for both the activity window and the dialog window.
        updateStatusBar();
        updateStatusBar(dialog.getWindow());
        WindowUtils.disableWindowFlag(dialog.getWindow());
    }

    private void showNextPrivacyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.next_privacy_title);

        View dialogView = View.inflate(this, R.layout.dialog_next_privacy_message, null);
        builder.setView(dialogView);
        builder.setPositiveButton(R.string.done_agree, this::onNextPrivacyAgree);
        builder.setNegativeButton(R.string.cancel, this::onNextPrivacyCancel);

        nextPrivacyDialog = builder.create();
        showDialogWindow(nextPrivacyDialog);
    }

    private void openPermissionDesc() {
        Intent intent = new Intent("com.huawei.tips.action.PERMISSION_DESCRIPTION_DIALOG");
        intent.setPackage(getPackageName());
        IntentJumper.IntentJumperBuilder builder = IntentJumper.builder();
        builder.setContext(this);
        builder.setIntent(intent);
        builder.build().startActivity();
    }

    private void showAgreementDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.privacy_text);

        View dialogView = View.inflate(this, R.layout.dialog_agreement_message, null);
        // With no view, any stale agreement dialog is cleared and nothing is shown.
        if (dialogView == null) {
            dismissAgreementDialog();
            return;
        }
        builder.setView(dialogView);

        TextView textView = dialogView.findViewById(R.id.id_message_of_agreement);
        ClickableTextHelper.setClickableSpanText(this, textView,
                getString(R.string.agreement_message_text),
                getString(R.string.privacy_message_learn_more),
                new CommonPrivacyStatementSpan());

        builder.setPositiveButton(R.string.done_text, this::onAgreementConfirm);
        builder.setNegativeButton(android.R.string.cancel, this::onAgreementCancel);

        agreementDialog = builder.create();
        showDialogWindow(agreementDialog);
    }

    private void setSummaryNew() {
        String summaryNew = getString(R.string.privacy_statement_switch);
        List<ClickableSpan> spans = CollectionUtils.newArrayList();
        // On new versions the summary carries two links: the privacy statement and the permission
        // description.
        spans.add(new PrivacyStatementSpan());
        spans.add(new PermissionDescSpan());
        ClickableTextHelper.setClickableSpans(this, summaryView, summaryNew, spans);
    }

    private void applyTitleMargin(int dimenId) {
        // getDimension returns pixels as a float, and the cast truncates it.
        int margin = (int) getResources().getDimension(dimenId);
        // Margins are applied only when the title sits in a RelativeLayout; otherwise the title is
        // left unchanged.
        if (titleView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            params.topMargin = margin;
            params.bottomMargin = margin;
            titleView.setLayoutParams(params);
        }
    }

    private void updateDialogWindows() {
        if (agreementDialog != null) {
            updateStatusBar(agreementDialog.getWindow());
        }
        if (nextPrivacyDialog != null) {
            updateStatusBar(nextPrivacyDialog.getWindow());
        }
        if (smartLearnDialog != null) {
            updateStatusBar(smartLearnDialog.getWindow());
        }
    }

    private void initSummary() {
        summaryView = findViewById(R.id.privacy_policy_common_summary);
        if (SystemUtils.isNewVersion()) {
            this.setSummaryNew();
        } else {
            ClickableTextHelper.setClickableSpanText(this, summaryView,
                    getString(R.string.privacy_common_summary),
                    getString(R.string.title_privacy_statement),
                    new PrivacyStatementSpan());
        }
    }

    private void updateMarginsForFont() {
        LogUtils.info("updateViewFontChange");
        int resId;
        // The first matching scale wins and sets both the top and bottom margin. For example, a
        // scale that fails the 175 check but passes the 200 check gets ui_20_dp, and no match gets
        // ui_12_dp.
        if (DeviceUtils.isFontScale175(this)) {
            resId = R.dimen.ui_16_dp;
        } else if (DeviceUtils.isFontScale200(this)) {
            resId = R.dimen.ui_20_dp;
        } else if (DeviceUtils.isFontScale320(this)) {
            resId = R.dimen.ui_24_dp;
        } else {
            resId = R.dimen.ui_12_dp;
        }
        applyTitleMargin(resId);
    }
}
