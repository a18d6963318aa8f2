/*
 * Tests the resource update worker, ResDownloadWork, and the analytics reporting against a
 * LocalCloud whose address goes into the two grs root properties before each test. setUpCloud
 * resets the analytics instances and HaReporter's initialized flag, then sets the conditions under
 * which tips may run. tearDownCloud closes the cloud and clears the properties. The tests build
 * zip packages with chosen modification times, serve them and run the worker through update().
 * They judge the result by the requests the cloud received, the unpacked folder, the update_time
 * preference and the events posted to /collect.
 */
package com.huawei.tips.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.pm.PackageManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.BatteryManager;

import androidx.work.Data;
import androidx.work.ListenableWorker.Result;
import androidx.work.testing.TestListenableWorkerBuilder;

import com.huawei.hianalytics.HiAnalyticsDataManager;
import com.huawei.tips.AppTestBase;
import com.huawei.tips.base.cache.SharedPrefs;
import com.huawei.tips.cloud.LocalCloud;
import com.huawei.tips.privacy.PrivacyVersionUtils;
import com.huawei.tips.common.provider.RulesSyncProvider;
import com.huawei.tips.common.report.ha.HaEvent;
import com.huawei.tips.common.report.ha.HaEventType;
import com.huawei.tips.common.report.ha.HaReporter;
import com.huawei.tips.common.utils.FileUtils;
import com.huawei.tips.receiver.SwingShotRecommendWork;
import com.huawei.tips.service.ResDownloadWork;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The two cloud jobs, resource update and analytics, against the local stand-in of the cloud. */
public class CloudJobsTest extends AppTestBase {
    /**
     * The feature whose notify resource every package carries; unpacked() looks for it under
     * notify/FEATURE.
     */
    private static final String FEATURE = "SF-10044781_f301";

    /**
     * A new LocalCloud for each test, closed in tearDownCloud.
     */
    private LocalCloud cloud;

    @Before
    public void setUpCloud() throws Exception {
        // a new process: the app's singletons keep no analytics instance and no preferences
        HiAnalyticsDataManager.getInstance().instances.clear();
        // A fresh AtomicBoolean(false) replaces the field, so the flag reads false at the start of
        // each test.
        setStatic(HaReporter.class, "initialized", new AtomicBoolean(false));
        cloud = new LocalCloud();
        // The tips root is the cloud itself and analytics goes to its /collect path, which lets
        // tipsCalls leave the analytics posts out.
        System.setProperty("grs.com.huawei.cloud.tips.ROOT", cloud.url());
        System.setProperty("grs.com.huawei.cloud.hianalytics.ROOT", cloud.url() + "/collect");
        // tips allowed: the agreed privacy version unchanged; an owner user in the China area whose
        // device finished setup, has the device config, recsys, a validated network and battery
        prop("ro.product.area_code", "156");
        secure("tips_privacy_switch", 1);
        PrivacyVersionUtils.savePrivacyVersion(app);
        secure("user_setup_complete", 1);
        global("device_provisioned", 1);
        install("com.huawei.recsys");
        validatedNetwork(app, NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(app.getSystemService(BatteryManager.class))
            .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
    }

    @After
    public void tearDownCloud() {
        HiAnalyticsDataManager.getInstance().instances.clear();
        cloud.close();
        System.clearProperty("grs.com.huawei.cloud.tips.ROOT");
        System.clearProperty("grs.com.huawei.cloud.hianalytics.ROOT");
    }

    /**
     * Sets a static field by reflection, private ones included; the field must be declared on
     * owner itself, because getDeclaredField does not search superclasses.
     */
    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Writes one entry holding JSON with an English title and '<title> summary', so the title
     * 'First' gives the summary 'First summary'. The time sets the file's modification time, and
     * assertTrue fails the test if it cannot be set. The tests use these times only to make one
     * package newer or older than another.
     */
    private File zip(String name, String entry, String title, long time) throws Exception {
        File file = new File(app.getExternalFilesDir(null), name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(("{\"title\":{\"en\":\"" + title + "\"},\"summary\":{\"en\":\"" + title + " summary\"}}")
                .getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(file.setLastModified(time));
        return file;
    }

    private Result update() throws Exception {
        // Runs the worker once through startWork and waits for its Result with no timeout.
        return TestListenableWorkerBuilder.from(app, ResDownloadWork.class).build().startWork().get();
    }

    /** The calls the update made to the tips service and its CDN (not the analytics posts). */
    private List<String> tipsCalls() {
        // Leaves out the /collect posts and cuts each request after its second word, so 'GET
        // /cdn/a.zip X' becomes 'GET /cdn/a.zip'.
        return cloud.received.stream().filter(r -> !r.startsWith("POST /collect"))
            .map(r -> r.substring(0, r.indexOf(' ', r.indexOf(' ') + 1))).collect(Collectors.toList());
    }

    private String updateTime() {
        // update_time from the lastSuccessNotifyResUpdate preferences, or an empty string when it
        // is not set.
        return SharedPrefs.getInstance(app, "lastSuccessNotifyResUpdate").get().getString("update_time", "");
    }

    private void backdateUpdate() {
        // Two days back in Instant's ISO form, so the next update falls outside the one-day window
        // and queries again.
        SharedPrefs.getInstance(app, "lastSuccessNotifyResUpdate").get()
            .putString("update_time", Instant.now().minus(Duration.ofDays(2)).toString());
    }

    private File unpacked() {
        return new File(FileUtils.getResFilesDir(), "notify/" + FEATURE);
    }

    /** The analytics events the collector received, in order. */
    private List<JSONObject> collectedEvents() throws Exception {
        // drain first, so reports still on their way reach the collector before its posts are
        // read.
        drain();
        List<JSONObject> events = new ArrayList<>();
        for (String post : cloud.collected()) {
            // The JSON body is the text after the first space of each collected post. Every header
            // must carry servicetag HwSmartSuggestion, and the events of all posts are joined in
            // order.
            JSONObject body = new JSONObject(post.substring(post.indexOf(' ') + 1));
            assertEquals("HwSmartSuggestion", body.getJSONObject("header").getString("servicetag"));
            for (int i = 0; i < body.getJSONArray("events").length(); i++) {
                events.add(body.getJSONArray("events").getJSONObject(i));
            }
        }
        return events;
    }

    private static List<String> keys(JSONObject object) {
        List<String> keys = new ArrayList<>();
        // The keys come in the order the object yields them, which the tests compare with the
        // order the asset lists.
        for (Iterator<String> it = object.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        return keys;
    }

    /** The fields assets/tips_stats_ha.json lists for an event id. */
    private List<String> listedFields(String eventId) throws Exception {
        // The asset is an array of objects with eventId and fields; the first match is returned,
        // and an unlisted id fails with the id as its message.
        JSONArray items = new JSONArray(new String(app.getAssets().open("tips_stats_ha.json").readAllBytes(),
            StandardCharsets.UTF_8));
        for (int i = 0; i < items.length(); i++) {
            if (eventId.equals(items.getJSONObject(i).getString("eventId"))) {
                JSONArray fields = items.getJSONObject(i).getJSONArray("fields");
                List<String> names = new ArrayList<>();
                for (int j = 0; j < fields.length(); j++) {
                    names.add(fields.getString(j));
                }
                return names;
            }
        }
        throw new AssertionError(eventId);
    }

    @Test
    public void updateDownloadsVerifiesUnpacksAndTheNextNotificationShowsTheDownloadedText() throws Exception {
        // The times only matter relative to each other: a later value makes a package newer.
        File zip = zip("a.zip", "notify/" + FEATURE, "Downloaded title", 1_700_000_000_000L);
        cloud.serve(zip);

        assertEquals(Result.success(), update());
        // Exactly two tips calls: the query, then the download of the served file from the CDN
        // path named after it.
        assertEquals(List.of("POST " + LocalCloud.QUERY_PATH, "GET /cdn/a.zip"), tipsCalls());
        assertTrue(unpacked().exists());
        // The downloaded zip is gone from the cache folder after unpacking.
        assertFalse(new File(FileUtils.getResCacheDir(), "a.zip").exists());
        assertFalse(updateTime().isEmpty());
        // The last-success file records the package's SHA-256, as LocalCloud.sha256 computes it.
        assertTrue(new String(Files.readAllBytes(FileUtils.getLastSuccessNotifyFile().toPath()),
            StandardCharsets.UTF_8).contains(LocalCloud.sha256(zip)));

        // A type 2 notification for the same feature is then built by SwingShotRecommendWork and
        // must show the downloaded title and summary.
        TestListenableWorkerBuilder.from(app, SwingShotRecommendWork.class).setInputData(new Data.Builder()
            .putString("json_params", "{\"featureId\":\"" + FEATURE + "\",\"type\":\"2\"}").build()).build()
            .startWork().get();
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class))
            .getAllNotifications().get(0);
        assertEquals("Downloaded title", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Downloaded title summary",
            notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // each network call built its event, and the collector received them
        List<String> ids = new ArrayList<>();
        for (JSONObject event : collectedEvents()) {
            ids.add(event.getString("event"));
        }
        // containsAll allows other events too; the ids list is given as the failure message.
        assertTrue(ids.toString(), ids.containsAll(List.of("1001", "1011")));
    }

    @Test
    public void updateQueriesOnceADayAndDownloadsOnlyANewerPackage() throws Exception {
        File first = zip("a.zip", "notify/" + FEATURE, "First", 1_700_000_000_000L);
        cloud.serve(first);
        update();
        // The first run queries and downloads: two calls.
        assertEquals(2, tipsCalls().size());

        // within a day: no query
        assertEquals(Result.success(), update());
        assertEquals(2, tipsCalls().size());

        // a day later, the same checksum though newer: queried, not downloaded, the day starts again
        backdateUpdate();
        assertTrue(first.setLastModified(1_750_000_000_000L));
        assertEquals(Result.success(), update());
        assertEquals(3, tipsCalls().size());
        // update_time was rewritten less than a minute ago, so the day starts again from this
        // query even without a download.
        assertTrue(Instant.parse(updateTime()).isAfter(Instant.now().minus(Duration.ofMinutes(1))));

        // another package that is older: not downloaded
        backdateUpdate();
        // b.zip carries other content and an earlier time than a.zip has now; it is queried, not
        // downloaded, which makes four calls in all.
        File other = zip("b.zip", "notify/" + FEATURE, "Second", 1_600_000_000_000L);
        cloud.serve(other);
        assertEquals(Result.success(), update());
        assertEquals(4, tipsCalls().size());

        // the same package once it is newer: downloaded and unpacked
        backdateUpdate();
        assertTrue(other.setLastModified(1_800_000_000_000L));
        assertEquals(Result.success(), update());
        // Index 5 is the sixth call, the download that follows the fifth query.
        assertEquals("GET /cdn/b.zip", tipsCalls().get(5));
        // The unpacked file now holds the new package's text.
        assertTrue(new String(Files.readAllBytes(unpacked().toPath()), StandardCharsets.UTF_8).contains("Second"));
    }

    @Test
    public void aDownloadWithAWrongChecksumOrAnEntryLeavingTheFolderIsNotApplied() throws Exception {
        // the CDN sends other bytes than the announced package: deleted, the update fails
        cloud.serve(zip("a.zip", "notify/" + FEATURE, "Announced", 1_700_000_000_000L),
            zip("damaged.zip", "notify/" + FEATURE, "Damaged", 1_700_000_000_000L));
        // Result.retry, not failure, so WorkManager would run the update again later.
        assertEquals(Result.retry(), update());
        // The download is still requested under the announced name a.zip.
        assertEquals("GET /cdn/a.zip", tipsCalls().get(1));
        assertFalse(new File(FileUtils.getResCacheDir(), "a.zip").exists());
        assertFalse(unpacked().exists());
        // No trace of success is left: update_time stays empty and no last-success file is
        // written.
        assertEquals("", updateTime());
        assertFalse(FileUtils.getLastSuccessNotifyFile().exists());

        // a package whose entry would leave the resource folder: refused, the update fails
        cloud.serve(zip("evil.zip", "../escaped", "Evil", 1_700_000_000_000L));
        assertEquals(Result.retry(), update());
        // '../escaped' resolved against the resource folder would land in its parent, and nothing
        // may appear there.
        assertFalse(new File(FileUtils.getResFilesDir().getParentFile(), "escaped").exists());
        assertFalse(new File(FileUtils.getResCacheDir(), "evil.zip").exists());
        assertEquals("", updateTime());
    }

    @Test
    public void aRulesSyncEventReachesTheCollectorWithItsFieldsInOrder() throws Exception {
        // The rules file is created empty; the digits in its name are expected back as extParams.
        File rules = new File(app.getFilesDir(), "rules/china/Tips_rules_20240601.zip");
        assertTrue(rules.getParentFile().mkdirs() && rules.createNewFile());
        // Created with the manifest's info for the fileprovider authority, meta-data included, so
        // opening the URI through the resolver reaches RulesSyncProvider.
        Robolectric.buildContentProvider(RulesSyncProvider.class).create(app.getPackageManager()
            .resolveContentProvider("com.huawei.tips.provider.fileprovider", PackageManager.GET_META_DATA));

        // Opening and closing the descriptor is all it takes to send the event.
        app.getContentResolver().openFileDescriptor(
            Uri.parse("content://com.huawei.tips.provider.fileprovider/rules/china/Tips_rules_20240601.zip"), "r")
            .close();

        JSONObject event = collectedEvents().get(0);
        assertEquals("2031", event.getString("event"));
        JSONObject properties = event.getJSONObject("properties");
        // The properties must be exactly the fields listed for 2031, in the listed order.
        assertEquals(listedFields("2031"), keys(properties));
        assertEquals("20240601", properties.getString("extParams"));
        assertEquals("12.0.0", properties.getString("emui"));
    }

    @Test
    public void eventsCarryOnlyTheListedFieldsWithDefaultsOnceTipsMayRun() throws Exception {
        // tips not allowed: the reporter is not set up and the event goes nowhere
        secure("tips_privacy_switch", 0);
        // With the switch off, report() leaves nothing for the collector.
        HaEvent.builder().type(HaEventType.TIPS_REC_ACCESS).featureId("F1").build().report();
        assertTrue(collectedEvents().isEmpty());

        secure("tips_privacy_switch", 1);
        // an event without a type has no fields to send
        HaEvent.builder().featureId("F1").build().report();
        // featureId 'null' and an api that is not listed check the cleaning of values: the text
        // null is sent as empty, and only listed fields appear.
        HaEvent.builder().type(HaEventType.TIPS_REC_ACCESS).featureId("null").action("A1").api("/not/listed")
            .build().report();
        // Only the typed event arrives, so there is one.
        assertEquals(1, collectedEvents().size());
        JSONObject properties = collectedEvents().get(0).getJSONObject("properties");
        assertEquals(listedFields("2001"), keys(properties));
        assertEquals("", properties.getString("featureId"));
        // caller, errCode and isTipsOpen were never set on the builder; they must arrive as '',
        // '0' and '1'.
        assertEquals("", properties.getString("caller"));
        assertEquals("A1", properties.getString("action"));
        assertEquals("0", properties.getString("errCode"));
        assertEquals("1", properties.getString("isTipsOpen"));
    }
}
