package com.huawei.tips.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.widget.TextView;

import com.huawei.android.os.BuildEx;
import com.huawei.tips.R;
import com.huawei.tips.privacy.PrivacyPolicyManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;

public class PrivacyStatementActivityTest extends ScreenTestBase {
    private static final String LINK = "example.com/privacy";

    /** The statement loads off the main thread; waits until the screen shows it. */
    private static String shown(TextView view) throws InterruptedException {
        for (int i = 0; i < 500 && view.length() == 0; i++) {
            drain();
            Thread.sleep(20);
        }
        return view.getText().toString();
    }

    /**
     * Opened by its action: the bundled policy with its link styling, "see more" opens the data
     * privacy centre; during setup the link addresses are written out and "see more" is hidden.
     */
    @Test
    public void statementShowsPolicyWithLinksAndReadMoreOpensPrivacyCentre() throws Exception {
        BuildEx.VERSION.EMUI_SDK_INT = 21;
        Intent intent = new Intent("com.huawei.tips.action.PRIVACY_STATEMENT").setPackage(app.getPackageName());
        PrivacyStatementActivity activity = start(intent);
        TextView web = activity.findViewById(R.id.web_text);
        // not provisioned yet: links cannot be followed, so their addresses show
        assertTrue(shown(web).contains(LINK + "(https://" + LINK + ")"));
        assertNull(web.getMovementMethod());
        assertEquals(View.GONE, activity.findViewById(R.id.web_see_more).getVisibility());

        global("device_provisioned", 1);
        web.setText("");
        controller.newIntent(intent);
        String text = shown(web);
        assertTrue(text.startsWith("About Tips and your privacy"));
        assertTrue(text.contains("at " + LINK + "."));
        Spanned spanned = (Spanned) web.getText();
        int link = text.indexOf(LINK);
        assertEquals(activity.getColor(R.color.text_color_link), spanColor(spanned, link));
        // <hwweight> of the heading
        assertEquals("sans-serif-medium", spanned.getSpans(0, 5, TypefaceSpan.class)[0].getFamily());

        TextView seeMore = activity.findViewById(R.id.web_see_more);
        assertEquals("More about your data", seeMore.getText().toString());
        seeMore.performClick();
        assertEquals("com.huawei.systemmanager/com.huawei.dataprivacycenter.MainActivity",
            nextStarted().getComponent().flattenToShortString());
    }

    private static int spanColor(Spanned spanned, int at) {
        TextPaint paint = new TextPaint();
        for (ForegroundColorSpan span : spanned.getSpans(at, at + 1, ForegroundColorSpan.class)) {
            span.updateDrawState(paint);
        }
        return paint.getColor();
    }

    /** The policy file by region (China gets the _cn file) and by the device language. */
    @Test
    public void policyFileFollowsRegionAndLanguage() throws Exception {
        assertPolicy("", "en-rUS", "sends usage statistics");
        assertPolicy("", "zh-rCN", "发送不含您姓名");
        // no folder for the language: English
        assertPolicy("", "fr-rFR", "sends usage statistics");
        assertPolicy("156", "zh-rCN", "中国大陆");
        // the script key maps too; in China other languages get English
        assertPolicy("156", "b+zh+Hans+CN", "中国大陆");
        assertPolicy("156", "de-rDE", "mainland China");
    }

    private void assertPolicy(String area, String qualifiers, String expected) throws Exception {
        prop("ro.product.area_code", area);
        RuntimeEnvironment.setQualifiers(qualifiers);
        // the file name is fixed by the region when the manager is made
        Constructor<PrivacyPolicyManager> make = PrivacyPolicyManager.class.getDeclaredConstructor();
        make.setAccessible(true);
        PrivacyPolicyManager manager = make.newInstance();
        manager.initPolicyLanguage(app);
        String text = manager.readPolicyText(app);
        assertTrue(area + " " + qualifiers + ": " + text, text.contains(expected));
    }
}
