/*
 * Shows a non-cancelable dialog introducing knuckle screenshots, with a device-specific Lottie
 * animation and a summary whose link opens Tips at a feature page. onCreate checks
 * DeviceUtils.canRunTips and, on a fresh start only, records a start time and a highlight report.
 * showDialog then reports a display event, inflates the layout and binds the views. The single
 * button reports a second event and finishes. The feature ID sent with the link depends on
 * SystemUtils.isNewVersion, and onResume enlarges the title under large fonts.
 */
package com.huawei.tips.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.huawei.tips.R;
import com.huawei.tips.intent.IntentJumper;
import com.huawei.tips.base.util.LogUtils;
import com.huawei.tips.base.ui.BaseDlgActivity;
import com.huawei.tips.common.ui.DisplayUtils;
import com.huawei.tips.common.ui.ClickableTextHelper;
import com.huawei.tips.common.utils.DeviceType;
import com.huawei.tips.common.utils.DeviceUtils;
import com.huawei.tips.common.utils.LottieUtils;
import com.huawei.tips.common.utils.SystemUtils;
import com.huawei.tips.common.utils.PackageUtils;
import com.huawei.tips.receiver.SmartScreenHelper;
import com.huawei.tips.actions.TipsReport;
import com.huawei.tips.actions.card.HiEventReporter;
import com.huawei.uikit.hwscrollbarview.widget.e;

import java.util.Optional;

public class KnockShotDialog extends BaseDlgActivity {
    /**
     * Chosen once, when the class is initialized; jumpToTips sends this value as the featureID
     * extra.
     */
    private static final String featureId = SystemUtils.isNewVersion() ? "SF-10044781_f301" : "SF-10044781_f001";

    private TextView titleView;

    private LottieAnimationView animView;

    /**
     * Picks the animation assets by device type. An expanded fold gets the fold assets, and a
     * folded fold drops into default and gets the phone assets. A TABLET gets the pad assets, and
     * every other type gets the phone assets.
     */
    private void loadAnimation() {
        DeviceType type = DeviceUtils.getDeviceType();
        String dataPath;
        String imagesPath;
        switch (type) {
            case PHONE_FOLD:
                if (DisplayUtils.isFoldExpanded()) {
                    dataPath = "animres/knock/fold/data.json";
                    imagesPath = "animres/knock/fold/images/";
                    break;
                } // falls through to the phone animation

            default:
                dataPath = "animres/knock/phone/data.json";
                imagesPath = "animres/knock/phone/images/";
                break;
            case TABLET:
                dataPath = "animres/knock/pad/data.json";
                imagesPath = "animres/knock/pad/images/";
                break;
        }
        LottieUtils.setupLottieAnimation(animView, dataPath, imagesPath, -1);
    }

    private void initScrollbar(View view) {
        ScrollView scrollView = view.findViewById(R.id.scrollView);
        e.c(scrollView, view.findViewById(R.id.scrollbar));
    }

    /**
     * Jump to tips.
     */
    private void jumpToTips() {
        // The intent is limited to the package name from PackageUtils and names Tips as the
        // caller, so the target can open the page for featureId.
        Intent intent = new Intent("com.huawei.tips.JUMP_TO_TIPS");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("caller", "com.huawei.tips");
        intent.putExtra("featureID", featureId);
        intent.putExtra("recommendType", "2");
        intent.setPackage(PackageUtils.getTipsPackageName());

        IntentJumper.IntentJumperBuilder builder = IntentJumper.builder();
        builder.setContext(this);
        builder.setIntent(intent);
        builder.build().startActivity();
    }

    /**
     * Link style for the summary: the text_color_link colour with no underline. A null paint
     * returns before super is called.
     */
    private class TipsLinkSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            jumpToTips();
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

    /**
     * The close event is reported before the dialog is dismissed and the activity finished.
     */
    private void onOkClicked(DialogInterface dialog, int which) {
        HiEventReporter.reportEvent(this, 990050005);
        dismissDialog();
        finish();    // finally end this activity
    }

    private void showDialog() {
        // Prevents a duplicate dialog if showDialog is reached while one is already visible.
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        LogUtils.info("showDialogShot");
        // The display event is sent before inflation, so it is counted even when inflation fails
        // and the activity finishes.
        HiEventReporter.reportEvent(this, 990050004);

        View view = Optional.ofNullable(LayoutInflater.from(this))
                .map(layoutInflater -> layoutInflater.inflate(R.layout.dialog_smart_screen_shot, null))
                .orElse(null);
        if (view == null) {
            finish();
            return;
        }

        bindViews(view);

        initScrollbar(view);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view)
                .setPositiveButton(R.string.known, this::onOkClicked);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        dialog.show();
    }

    private void bindViews(View view) {
        titleView = view.findViewById(R.id.title);

        // Shows the description with the learn-more text made clickable through TipsLinkSpan.
        TextView summaryView = view.findViewById(R.id.knuckle_screenshots_summary);
        ClickableTextHelper.setClickableSpanText(this, summaryView,
                getString(R.string.knuckle_screenshots_description_ex),
                getString(R.string.wifi_brigde_share_learn_more), new TipsLinkSpan());

        animView = view.findViewById(R.id.img_show);
        // loadAnimation uses animView, so it must run after the lookup above.
        loadAnimation();
    }

    private void updateTextSize() {
        LogUtils.info("updateViewFontChange");
        // Only large fonts change the size; otherwise the title keeps the size it had.
        if (DeviceUtils.isLargeFont(this)) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }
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
        if (!DeviceUtils.canRunTips(this)) {
            LogUtils.warn("tips closed.");
            finish();
            return;
        }
        // A null bundle means a fresh start rather than a recreation, for example after rotation,
        // so the start time and highlight are recorded once per launch.
        if (savedInstanceState == null) {
            SmartScreenHelper.setStartTime(this, System.currentTimeMillis());
            TipsReport.sendHighlight(this, "double_knock");
        }
        showDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateTextSize();
    }
}
