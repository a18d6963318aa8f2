/*
 * Shows a non-cancelable dialog that suggests a feature for a new device, with a Lottie animation
 * the user can replay. onCreate first checks DeviceUtils.canRunTips. loadSuggestInfo then parses
 * safeExtras into an IntentParser that must be type one and feature-available, and the activity
 * finishes if either check fails. showDialog inflates the layout, and bindViews fills the title
 * and summary, hooks up the animation and replay image, and starts playback. One button just
 * finishes; the other launches the parsed suggestion and then finishes, and onResume enlarges the
 * title under large fonts.
 */
package com.huawei.tips.ui;

import android.animation.Animator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.huawei.tips.R;
import com.huawei.tips.intent.IntentParser;
import com.huawei.tips.base.util.LogUtils;
import com.huawei.tips.base.ui.BaseDlgActivity;
import com.huawei.tips.common.utils.DeviceUtils;
import com.huawei.tips.common.utils.LottieUtils;
import com.huawei.uikit.hwscrollbarview.widget.e;

import java.util.Optional;

/**
 * AJ产品-新设备提醒Dialog
 *
 */
public class AjNewDevSuggestDialog extends BaseDlgActivity {
    /**
     * Filled by loadSuggestInfo; launchSuggest reads it without a null check, which holds because
     * onCreate finishes before showDialog whenever loading fails.
     */
    private IntentParser suggestInfo;

    private TextView titleView;

    private LottieAnimationView animView;

    /**
     * Overlay shown when playback ends; onReplayClicked only restarts the animation while this
     * view is visible.
     */
    private ImageView replayImage;

    /**
     * Null extras and an empty parse result both store null, so the field is always reassigned.
     * The method returns true only for a parsed, type-one, available suggestion.
     */
    private boolean loadSuggestInfo() {
        suggestInfo = Optional.ofNullable(safeExtras)
                .flatMap(this::querySuggestInfo)
                .orElse(null);
        return suggestInfo != null && suggestInfo.isTypeOne() && suggestInfo.isFeatureAvailable();
    }

    private void initScrollbar(View view) {
        ScrollView scrollView = view.findViewById(R.id.scrollView);
        e.c(scrollView, view.findViewById(R.id.scrollbar));
    }

    private void showDialog() {
        // Prevents a second dialog from being built on top of one that is already on screen.
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        View view = Optional.ofNullable(LayoutInflater.from(this))
                .map(layoutInflater -> layoutInflater.inflate(R.layout.dialog_lottie, null))
                .orElse(null);
        // With no view there is nothing to show, so the activity ends instead of staying open as
        // an empty dialog host.
        if (view == null) {
            finish();
            return;
        }

        // Runs before the dialog is created because it fills the views that setView attaches and
        // starts the animation.
        bindViews(view);

        initScrollbar(view);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setView(view)
                .setNegativeButton(R.string.known, this::onCloseClicked)
                .setPositiveButton(R.string.learn_morn, this::onLearnMoreClicked);

        dialog = builder.create();
        // Together these flags leave the two buttons as the only way out, and both of them end in
        // finish.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        dialog.show();
    }

    private boolean launchSuggest() {
        return suggestInfo.launch(getApplicationContext());
    }

    private Optional<IntentParser> querySuggestInfo(com.huawei.secure.android.common.intent.SafeBundle extras) {
        return IntentParser.parseBundle(safeExtras);
    }
    
    private void onCloseClicked(DialogInterface dialog, int i) {
        finish();
    }

    /**
     * The activity finishes whatever launch returns, so it closes even if the suggestion could not
     * be opened.
     */
    private void onLearnMoreClicked(DialogInterface dialog, int i) {
        launchSuggest();
        finish();
    }

    /**
     * Needs replayImage to be bound; when it is bound but animView is missing, nothing happens.
     * The overlay is hidden before playback restarts from the ajnewdev assets.
     */
    private void startReplayAnimation() {
        if (replayImage != null) {
            if (animView == null) {
                return;
            }
            replayImage.setVisibility(View.GONE);
            LottieUtils.setupLottieAnimation(
                    animView,
                    "animres/ajnewdev/data.json",
                    "animres/ajnewdev/images",
                    2
            );
        }
    }

    /**
     * Looks up every view in the inflated dialog layout, so it must receive the view from
     * showDialog rather than the activity's own content.
     */
    private void bindViews(View view) {
        titleView = view.findViewById(R.id.tv_title);
        titleView.setText(R.string.aj_new_dev_suggest_title);
        TextView textView = view.findViewById(R.id.tv_summary);
        textView.setText(R.string.aj_new_dev_suggest_summary);
        replayImage = view.findViewById(R.id.img_replay);
        animView = view.findViewById(R.id.lottie_img);

        // Keeps the replay overlay in step with playback: it is transparent and hidden while the
        // animation runs, then tinted and visible once it ends.
        animView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                LogUtils.info("onAnimationStart");
                replayImage.setBackgroundColor(Color.TRANSPARENT);
                replayImage.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                LogUtils.info("onAnimationEnd");
                // Resolves the colour against the current theme, so the overlay tint follows the
                // active theme.
                replayImage.setBackgroundColor(getResources().getColor(R.color.color_video_play_icon_bg, getTheme()));
                replayImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                LogUtils.info("onAnimationCancel");
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                LogUtils.info("onAnimationRepeat");
            }
        });

        // Playback starts as soon as the views are bound, so the dialog opens with the animation
        // already running.
        startReplayAnimation();
    }

    /**
     * Runs on every resume, so a font change made while paused is applied. titleView is set in
     * bindViews during onCreate, before the first onResume.
     */
    private void updateTextSize() {
        LogUtils.info("updateViewFontChange");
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
        // Both gates finish before showDialog, so no dialog appears when tips are off or the
        // extras do not describe a usable suggestion.
        if (!DeviceUtils.canRunTips(this)) {
            LogUtils.error("tips closed.");
            finish();
            return;
        }
        if (!loadSuggestInfo()) {
            LogUtils.error("intent param not valid.");
            finish();
            return;
        }
        showDialog();
    }

    public void onReplayClicked(View view) {
        // Taps are ignored while the overlay is hidden, that is, while the animation is running.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        startReplayAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateTextSize();
    }
}
