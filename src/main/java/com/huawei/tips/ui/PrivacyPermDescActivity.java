/*
 * Displays a non-cancelable permission description dialog over an action bar that has an empty
 * title and an up arrow; its one button closes both the dialog and the activity. After inflation,
 * a posted runnable shrinks the title once layout shows it takes more than one line, and onResume
 * sets a large-font size that also depends on the line count. A window flag is enabled around
 * dialog.show. When DeviceUtils.shouldSkipSetup holds, the navigation bar is hidden on both the
 * activity and dialog windows.
 */
package com.huawei.tips.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.huawei.tips.R;
import com.huawei.tips.base.util.LogUtils;
import com.huawei.tips.base.util.TextUtils2;
import com.huawei.tips.base.ui.BaseDlgActivity;
import com.huawei.tips.common.utils.DeviceUtils;
import com.huawei.tips.common.utils.WindowUtils;

import java.util.Optional;

public class PrivacyPermDescActivity extends BaseDlgActivity {
    private TextView titleView;

    private void setupActionBar() {
        Optional.ofNullable(getActionBar())
                .ifPresent(actionBar -> {
                    actionBar.setTitle(TextUtils2.empty());
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    actionBar.setDisplayShowHomeEnabled(false);
                    actionBar.show();
                });
    }

    /**
     * getLineCount only reflects wrapping once the text has been laid out, which is why this runs
     * from a posted runnable.
     */
    private void adjustTitleSize() {
        if (titleView.getLineCount() > 1) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.ui_sp_15));
        }
    }

    private void adjustTitleSizeAfterLayout(TextView titleView) {
        // Posting puts the check after the view's pending layout instead of running it
        // immediately.
        titleView.post(this::adjustTitleSize);
    }

    private void onConfirmClicked(DialogInterface dialog, int which) {
        dismissDialog();
        finish();
    }

    private void showDialog() {
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        LogUtils.info("showDialog");

        View view = View.inflate(this, R.layout.dialog_permission_description, null);
        // A missing view only logs and returns; the activity stays open with no dialog.
        if (view == null) {
            LogUtils.warn("view null");
            return;
        }

        // The assignment runs inside ofNullable, so titleView is stored even when it is null, but
        // the shrink is queued only for a title that was found.
        Optional.ofNullable(titleView = view.findViewById(R.id.title))
                .ifPresent(this::adjustTitleSizeAfterLayout);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setView(view)
                .setPositiveButton(R.string.known, this::onConfirmClicked);

        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // The flag is enabled just for show and is turned off again at the end of the method.
        WindowUtils.enableWindowFlag(dialog.getWindow());
        dialog.show();
        
        if (DeviceUtils.shouldSkipSetup(this)) {
            WindowUtils.setNavigationBarVisible(this.getWindow(), false);
            WindowUtils.setNavigationBarVisible(dialog.getWindow(), false);
        }
        WindowUtils.disableWindowFlag(dialog.getWindow());
    }

    private void updateTextSize() {
        LogUtils.info("updateViewFontChange");
        if (DeviceUtils.isLargeFont(this)) {
            // Example: under a large font, a title that wraps to two lines gets 15sp and a
            // single-line title gets 20sp.
            int size = titleView.getLineCount() > 1 ? 15 : 20;
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setupActionBar();
        showDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateTextSize();
    }
}
