/*
 * Shows a one-button info dialog chosen by the int extra "type_dialog" from a static table with
 * entries for types 2, 3 and 4. An unknown or missing type, which defaults to 0, closes the screen
 * without a dialog. On a fresh start with a known type, it records a start time and sends a
 * highlight for the entry's feature name. Building the dialog reports the entry's primary code,
 * and pressing the button reports its secondary code, then dismisses and finishes.
 */
package com.huawei.tips.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.huawei.secure.android.common.intent.SafeIntent;
import com.huawei.tips.R;
import com.huawei.tips.base.ui.BaseDlgActivity;
import com.huawei.tips.base.util.CollectionUtils;
import com.huawei.tips.base.util.LogUtils;
import com.huawei.tips.common.utils.DeviceUtils;
import com.huawei.tips.actions.TipsReport;
import com.huawei.tips.actions.card.HiEventReporter;
import com.huawei.tips.receiver.SmartScreenHelper;

import java.util.HashMap;
import java.util.Optional;

public final class SmartScreenDialog extends BaseDlgActivity {
    // keyed by the "type_dialog" extra
    private static final HashMap<Integer, DialogInfo> dialogConfigs =
        CollectionUtils.newHashMap();

    /**
     * The table entry for this launch, or null when the type is unknown.
     */
    private DialogInfo currentConfig;

    private void handlePositiveAction(DialogInfo configObject) {
        HiEventReporter.reportEvent(this, configObject.getSecondaryCode());
    }

    private void sendFeatureHighlight(DialogInfo configObject) {
        TipsReport.sendHighlight(this, configObject.getFeatureName());
    }

    private void showConfigDialog(DialogInfo configObject) {
        showMessageDialog(configObject.getTextResId());
    }

    private void reportPrimaryEvent(DialogInfo configObject) {
        HiEventReporter.reportEvent(this, configObject.getPrimaryCode());
    }

    private void onKnownClicked(DialogInterface dialog, int which) {
        Optional.ofNullable(currentConfig).ifPresent(this::handlePositiveAction);

        dismissDialog();

        finish();
    }

    private void showMessageDialog(int infoResId) {
        // Keeps a second dialog from being built while one is showing.
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        // -1 means there is no table entry, so the screen just closes.
        if (infoResId == -1) {
            finish();
            return;
        }

        // Reported each time a new dialog is built, before the view is inflated.
        Optional.ofNullable(currentConfig).ifPresent(this::reportPrimaryEvent);

        LogUtils.info("showSmartDialog");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);

        View textEntryView = Optional.ofNullable(inflater)
            .map(item -> item.inflate(R.layout.dialog_message_info, null)).orElse(null);
        if (textEntryView == null) {
            finish();
            return;
        }

        TextView messageView = textEntryView.findViewById(R.id.info);
        messageView.setText(infoResId);

        builder.setView(textEntryView);
        builder.setPositiveButton(R.string.known, (dialog, which) -> {
            onKnownClicked(dialog, which);
        });

        dialog = builder.create();
        // Only the button can close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When tips may not run, the screen closes before the intent is read.
        if (!DeviceUtils.canRunTips(this)) {
            LogUtils.warn("tips closed.");
            finish();
            return;
        }

        int dialogType = new SafeIntent(getIntent()).getIntExtra("type_dialog", 0);
        currentConfig = dialogConfigs.get(dialogType);

        // A null saved state marks a fresh launch, so recreating the activity does not reset the
        // start time or resend the highlight.
        if (savedInstanceState == null && currentConfig != null) {
            SmartScreenHelper.setStartTime(this, System.currentTimeMillis());
            Optional.ofNullable(currentConfig).ifPresent(this::sendFeatureHighlight);
        }

        Optional.ofNullable(currentConfig).ifPresentOrElse(this::showConfigDialog, () -> showMessageDialog(-1));
    }

    /**
     * One table row: the message text resource, two event codes reported when the dialog is shown
     * and when it is acknowledged, and the feature name sent as a highlight.
     */
    private static class DialogInfo {
        private int textResId;

        private String featureName;

        private int primaryCode;

        private int secondaryCode;

        /**
         * Arguments come in the order text, primary, secondary, feature name, which is not the
         * order the fields are declared in.
         */
        DialogInfo(int textId, int primaryCode, int secondaryCode, String featureName) {
            this.textResId = textId;
            this.featureName = featureName;
            this.primaryCode = primaryCode;
            this.secondaryCode = secondaryCode;
        }

        public String getFeatureName() {
            return featureName;
        }

        public int getSecondaryCode() {
            return secondaryCode;
        }

        public int getPrimaryCode() {
            return primaryCode;
        }

        public int getTextResId() {
            return textResId;
        }
    }

    static {
        // Types 2 and 4 share the same text and event codes and differ only in their feature name.
        dialogConfigs.put(2,
            new DialogInfo(R.string.txt_tip_01, 990050008, 990050009, "WordBangChatApp"));
        dialogConfigs.put(3,
            new DialogInfo(R.string.txt_tip_02, 990050006, 990050007, "ReadRemind"));
        dialogConfigs.put(4, new DialogInfo(R.string.txt_tip_01, 990050008,
            990050009, "WordBangClipBoard"));
    }
}
