/*
 * Exercises two helpers on the RecsysTestBase device. IntentParser.parseRecommendBundle turns
 * recommend extras into a tip, or an empty Optional when there is nothing to parse.
 * RulesFileHelper.getRulesFile copies an area's bundled rules zip from assets into getFilesDir. It
 * keeps that copy while the stored version for the area is current and copies it again once the
 * stored version is older.
 */
package com.huawei.tips.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.os.Bundle;

import com.huawei.secure.android.common.intent.SafeBundle;
import com.huawei.tips.base.cache.SharedPrefs;
import com.huawei.tips.intent.IntentParser;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class RecommendRulesTest extends RecsysTestBase {
    /** The recommend extras: their own defaults, trimmed and cut values, a value of the wrong type. */
    @Test
    public void recommendBundleParsing() {
        // An empty SafeBundle gives an empty Optional, so the get() on the filled bundle below
        // depends on the extras put there.
        assertFalse(IntentParser.parseRecommendBundle(new SafeBundle()).isPresent());

        Bundle extras = new Bundle();
        // The surrounding spaces are stripped, as the assertion on getFeatureId shows.
        extras.putString("recommendFeatureid", "  SF-10044781_f301 ");
        extras.putString("recommendTargetPackage", "com.huawei.android.tips");
        // "k=" plus 2000 'v' is 2002 characters, and the assertion expects exactly 1024 to be
        // kept, so longer ext params are cut to that length.
        extras.putString("recommendExtParams", "k=" + "v".repeat(2000));
        // Put as an int, while getType comes back as "", so a value of any other type does not
        // reach the tip.
        extras.putInt("recommendType", 2);
        IntentParser tip = IntentParser.parseRecommendBundle(new SafeBundle(extras)).get();
        assertEquals("SF-10044781_f301", tip.getFeatureId());
        assertEquals("com.huawei.android.tips", tip.getAction());
        assertEquals(1024, tip.getExtParams().length());
        assertEquals("", tip.getType());
        // No extra sets the timeout or the jump source, so 2100 and "third_dlg" are values the
        // parser supplies itself.
        assertEquals(2100, tip.getTimeout());
        assertEquals("third_dlg", tip.getJumpSource());
    }

    /** Each area's local copy is made once per app version: kept while current, copied again when stale. */
    @Test
    public void rulesFileCopiedAgainOnlyWhenStale() throws Exception {
        // No rules zip is bundled for "japan", so nothing is copied and the Optional is empty.
        assertFalse(RulesFileHelper.getRulesFile(app, "japan").isPresent());
        File rules = RulesFileHelper.getRulesFile(app, "oversea").get();
        // The copy keeps the asset's relative path, placed under getFilesDir.
        assertEquals(new File(app.getFilesDir(), "rules/oversea/Tips_rules_20240602.zip"), rules);
        byte[] bundled;
        try (InputStream asset = app.getAssets().open("rules/oversea/Tips_rules_20240602.zip")) {
            bundled = asset.readAllBytes();
        }
        assertArrayEquals(bundled, Files.readAllBytes(rules.toPath()));

        // Overwriting the copy with a marker shows whether the next call copies the asset again.
        Files.write(rules.toPath(), "local".getBytes(StandardCharsets.UTF_8));
        RulesFileHelper.getRulesFile(app, "oversea");
        // The marker survives, so a call made while the version is current leaves the file
        // untouched.
        assertEquals("local", Files.readString(rules.toPath()));

        // both areas copied by an older app version
        File china = RulesFileHelper.getRulesFile(app, "china").get();
        Files.write(china.toPath(), "local".getBytes(StandardCharsets.UTF_8));
        SharedPrefs prefs = SharedPrefs.getInstance(app, "shared_pref_file_name").get();
        // The keys follow shared_pref_rules_version_key_<area> in the "shared_pref_file_name"
        // prefs. A stored 1 differs from the current value, so the next call treats each copy as
        // stale.
        prefs.putLong("shared_pref_rules_version_key_oversea", 1L);
        prefs.putLong("shared_pref_rules_version_key_china", 1L);
        RulesFileHelper.getRulesFile(app, "oversea");
        // The stale oversea copy has been rewritten with the bundled asset bytes.
        assertArrayEquals(bundled, Files.readAllBytes(rules.toPath()));
        RulesFileHelper.getRulesFile(app, "china");
        // For china only the loss of the marker is checked, not the exact bytes.
        assertNotEquals("local", new String(Files.readAllBytes(china.toPath()), StandardCharsets.UTF_8));
    }
}
