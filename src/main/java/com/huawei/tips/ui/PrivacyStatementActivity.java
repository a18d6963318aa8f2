/*
 * Shows the privacy statement as styled text. onCreate sets up the toolbar, the scrollbar and the
 * view mode, then starts an async load. The load fetches the localized policy HTML, turns it into
 * spanned text off the UI thread and posts the result to the text view on the UI thread. The
 * upgradeMode flag is shared by the view setup, the span building and the span drawing. In that
 * mode links are not tappable, each URL is written out after its link text and the see-more entry
 * is hidden. Only one load is kept at a time, and onNewIntent reloads only when the mode has
 * changed.
 */
package com.huawei.tips.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.MovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.huawei.tips.R;
import com.huawei.tips.base.ui.BaseActivity;
import com.huawei.tips.base.util.LogUtils;
import com.huawei.tips.base.util.TextUtils2;
import com.huawei.tips.common.html.HtmlFormatter;
import com.huawei.tips.common.utils.DeviceUtils;
import com.huawei.tips.common.utils.WindowUtils;
import com.huawei.tips.common.wiget.HighlightLinkMovementMethod;
import com.huawei.tips.intent.IntentJumper;
import com.huawei.tips.locale.LocaleMapper;
import com.huawei.tips.privacy.PrivacyPolicyManager;
import com.huawei.uikit.hwscrollbarview.widget.e;
import com.huawei.uikit.phone.hwscrollbarview.widget.HwScrollbarView;

import huawei.android.widget.HwToolbar;

import lib.display.window.inset.model.SafeInsets;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

public class PrivacyStatementActivity extends BaseActivity {
    private TextView webTextView;

    private TextView seeMoreView;

    private HwToolbar toolbar;

    /**
     * Set by initViewEnv; read on a background thread by applyLinkSpan and at draw time by the
     * spans from createLinkSpan, so it must be set before loadStatement runs.
     */
    private boolean upgradeMode;

    /**
     * The final thenAccept stage of the current load, or null when no load is pending.
     */
    private CompletableFuture<Void> statementFuture;

    private void cancelStatementLoad() {
        // Cancelling the last stage keeps showStatement from running for a superseded load;
        // clearing the field makes repeated calls harmless.
        Optional.ofNullable(statementFuture).ifPresent(future -> future.cancel(true));
        statementFuture = null;
    }

    private ForegroundColorSpan createLinkSpan() {
        return new ForegroundColorSpan(getColor(R.color.text_color_primary)) {
            @Override
            public void updateDrawState(TextPaint textPaint) {
                // A null paint is ignored rather than passed to the superclass.
                if (textPaint == null) {
                    return;
                }

                super.updateDrawState(textPaint);
                // The color is picked at draw time, so it follows upgradeMode as it is when the
                // text is drawn, not when the span was created.
                int colorId = upgradeMode ? R.color.text_color_primary : R.color.text_color_link;
                textPaint.setColor(getResources().getColor(colorId, getTheme()));
                textPaint.setTypeface(Typeface.create("HwChinese-medium", Typeface.NORMAL));
                textPaint.setUnderlineText(false);
            }
        };
    }

    private Context getLocalizedContext() {
        // Uses the language picked in the privacy policy manager rather than the activity locale,
        // so UI text matches the statement's language.
        return LocaleMapper.getInstance().createLocalizedContext(this,
            PrivacyPolicyManager.getInstance().getSelectedLang());
    }

    private void loadStatement() {
        LogUtils.info("getStatement");

        // Drops any earlier load first, so two results can never race to set the text.
        cancelStatementLoad();

        statementFuture = PrivacyPolicyManager
            .prepareLocalizedPolicyAsync(this, 15)
            .thenApplyAsync(this::buildClickableHtml).exceptionally(throwable -> {
                LogUtils.logThrowable(throwable);
                return TextUtils2.empty();
            }).thenAccept(this::showStatement);
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setToolbar(toolbar, null);
    }

    private void initScrollbar() {
        ScrollView scrollView = findViewById(R.id.privacy_Statement_activity);
        HwScrollbarView scrollbar = findViewById(R.id.scrollbar);
        // Links the scroll view to the custom scrollbar view so the bar follows its scrolling.
        e.c(scrollView, scrollbar);
    }

    private void initViewEnv(boolean newUpgradeMode) {
        LogUtils.info("initViewEnv");

        seeMoreView = findViewById(R.id.web_see_more);
        // The see-more entry is hidden in upgrade mode and also when the device SDK check fails.
        seeMoreView.setVisibility(newUpgradeMode || !DeviceUtils.isEmuiSdkAtLeast21() ? View.GONE : View.VISIBLE);

        webTextView = findViewById(R.id.web_text);
        MovementMethod movementMethod =
            newUpgradeMode ? null : HighlightLinkMovementMethod.fromContext(this);
        webTextView.setMovementMethod(movementMethod);

        if (newUpgradeMode) {
            WindowUtils.setNavigationBarVisible(getWindow(), false);
        }

        // Assigned only after the views are configured, and the text is made selectable only
        // outside upgrade mode.
        upgradeMode = newUpgradeMode;
        webTextView.setTextIsSelectable(!upgradeMode);
    }

    private void showStatement(CharSequence statement) {
        // The chain may call this on a pool thread, so the view update is posted to the UI thread.
        LogUtils.info("statement size: " + (statement == null ? 0 : statement.length()));

        runOnUiThread(() -> {
            setStatementText(statement);
        });
    }

    private void setStatementText(CharSequence statement) {
        webTextView.setText(statement);

        // see more
        Context context = getLocalizedContext();
        seeMoreView.setText(context.getString(R.string.privacy_see_more));
    }

    private CharSequence buildClickableHtml(String html) {
        LogUtils.info("resetClickableHtml");

        // Empty or null HTML yields empty text instead of a parse attempt.
        if (TextUtils2.isEmpty(html)) {
            LogUtils.warn("the argument is illegal!");
            return TextUtils2.empty();
        }

        // parse
        CharSequence clickableHtml = HtmlFormatter.formatHtml(this, html);
        if (clickableHtml == null || clickableHtml.length() == 0) {
            return TextUtils2.empty();
        }

        // process link span
        SpannableStringBuilder ssb = new SpannableStringBuilder(clickableHtml);

        // process span
        URLSpan[] spans = ssb.getSpans(0, clickableHtml.length(), URLSpan.class);
        if (spans != null && spans.length != 0) {
            for (URLSpan span : spans) {
                applyLinkSpan(ssb, span);
            }
        }

        return ssb;
    }

    private void applyLinkSpan(SpannableStringBuilder ssb, URLSpan span) {
        // Bounds are read at call time; for example a link over 10..14 that follows an inserted
        // 20-character URL block is now found at 30..34.
        int start = ssb.getSpanStart(span);
        int end = ssb.getSpanEnd(span);
        int flags = ssb.getSpanFlags(span);

        String url = span.getURL();

        // A "#" target is stripped of its URLSpan, so it gets no URL behavior and only the colored
        // styling is added below.
        if ("#".equals(url)) {
            ssb.removeSpan(span);
        }

        // Reusing the original flags keeps the new span's behavior at its edges the same as the
        // link's.
        ssb.setSpan(createLinkSpan(), start, end, flags);

        // links are not clickable in this mode, so the address is written out after the link text
        if (upgradeMode) {
            String urlText = "(" + url + ")";
            ssb.insert(end, urlText);
            // The inserted "(url)" text starts at the old end and gets its own typeface span
            // covering exactly its length.
            ssb.setSpan(new TypefaceSpan("HwChinese-medium"), end, end + urlText.length(), flags);
        }
    }

    @Override
    protected void onInsetLeftChanged(
        int width,
        SafeInsets insets) {
        // Re-fits the content container whenever the left safe inset changes.
        adjustViewWidth(findViewById(R.id.ll_content), width, insets);
    }

    @Override
    public void finish() {
        super.finish();
        // Cancels the pending load after finishing so a late result is not posted to a closing
        // screen.
        cancelStatementLoad();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Refreshes the status bar after configuration changes such as a theme or orientation
        // change.
        updateStatusBar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtils.info("onCreate");

        setContentView(R.layout.activity_privacy_statement);

        View root = findViewById(R.id.ll_root);
        applyWindowPadding(root);

        initToolbar();

        initScrollbar();

        // initViewEnv must run before loadStatement, because span building reads upgradeMode and
        // showStatement needs the views it looks up.
        boolean newUpgradeMode = DeviceUtils.shouldSkipSetup(this);
        initViewEnv(newUpgradeMode);

        loadStatement();

        addLayoutListener(root);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        LogUtils.info("onNewIntent");

        boolean newUpgradeMode = DeviceUtils.shouldSkipSetup(this);

        // When the mode is unchanged, the text already shown is kept and nothing is reloaded.
        if (upgradeMode != newUpgradeMode) {
            initViewEnv(newUpgradeMode);
            loadStatement();
        }
    }

    /**
     * see more
     *
     * @param view see more
     */
    public void onReadMoreClicked(View view) {
        // Opens an activity in another package by its explicit class name, launched through
        // IntentJumper.
        Intent intent = new Intent();
        intent.setClassName("com.huawei.systemmanager",
            "com.huawei.dataprivacycenter.MainActivity");

        IntentJumper.IntentJumperBuilder jumperBuilder = IntentJumper.builder();
        jumperBuilder.setContext(this);
        jumperBuilder.setIntent(intent);
        jumperBuilder.build().startActivity();
    }
}
