package com.huawei.tips;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import androidx.core.content.FileProvider;

import com.huawei.android.os.BuildEx;
import com.huawei.tips.base.ThreadPool;
import com.huawei.tips.base.cache.SharedPrefs;
import com.huawei.tips.privacy.PrivacyVersionUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSystemProperties;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The app as Robolectric creates it from the manifest (MyApp.onCreate has run), with WorkManager's
 * test executor in place and the device state a test sets.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;

    @Before
    public void setUpApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // a new process: the app's preferences and FileProvider's roots are kept in statics that
        // outlive a Robolectric test, while each test has new files
        Field prefs = SharedPrefs.class.getDeclaredField("instances");
        prefs.setAccessible(true);
        prefs.set(null, new ConcurrentHashMap<>());
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // the device's tips product config, which the app reads once per process, and the EMUI
        // level that BuildEx reads once
        prop("hw.cfg.root", "stubs/device");
        BuildEx.VERSION.EMUI_SDK_INT = 0;
        forgetWorkManager();
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
    }

    @After
    public void tearDownApp() throws Exception {
        WorkManagerTestInitHelper.closeWorkDatabase();
        forgetWorkManager();
    }

    /** WorkManager keeps its instance in statics, which outlive a Robolectric test. */
    static void forgetWorkManager() throws Exception {
        WorkManagerImpl.setDelegate(null);
        Field instance = WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    protected static void prop(String key, String value) {
        ShadowSystemProperties.override(key, value);
    }

    protected void secure(String key, int value) {
        Settings.Secure.putInt(app.getContentResolver(), key, value);
    }

    protected void global(String key, int value) {
        Settings.Global.putInt(app.getContentResolver(), key, value);
    }

    /**
     * Installs a package as the device preinstalls it, a system app; with actions, it has an activity
     * answering them, as Tips' feature screen. The shadow keeps installed packages in static state,
     * so this also works before the app exists.
     */
    protected static void install(String packageName, String... actions) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        ShadowPackageManager packages = new ShadowPackageManager();
        packages.installPackage(info);
        if (actions.length > 0) {
            ComponentName activity = new ComponentName(packageName, packageName + ".FeatureActivity");
            packages.addActivityIfNotPresent(activity);
            IntentFilter filter = new IntentFilter();
            for (String action : actions) {
                filter.addAction(action);
            }
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            packages.addIntentFilterForActivity(activity, filter);
        }
    }

    /** The launcher of the home app is the top activity, so a dialog may show. */
    protected static void atHome(Application app) {
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.example.home";
        home.activityInfo.name = "com.example.home.Launcher";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
            new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("com.example.home", "com.example.home.Launcher");
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
    }

    /** An active, validated internet network of the given transport, e.g. wifi. */
    protected static void validatedNetwork(Application app, int transport) {
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(transport);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
    }

    /** Clicks the link with the given text in a view's text. */
    protected static void clickLink(TextView view, String linkText) {
        Spanned text = (Spanned) view.getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (linkText.contentEquals(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)))) {
                span.onClick(view);
                idle();
                return;
            }
        }
        fail("no link " + linkText + " in " + text);
    }

    /** A set-up device whose owner agreed to the current privacy version. */
    protected void agreedDevice() {
        global(Settings.Global.DEVICE_PROVISIONED, 1);
        secure("user_setup_complete", 1);
        secure("tips_privacy_switch", 1);
        PrivacyVersionUtils.savePrivacyVersion(app);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the app's IO and serial executors have nothing left to do. */
    protected static void drain() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            idle();
            if (isIdle(ThreadPool.getIoExecutor()) && isIdle(ThreadPool.getSerialExecutor())) {
                // a task handed to a new worker counts only once that worker has started
                Thread.sleep(20);
                idle();
                // the main looper may have handed them more
                if (isIdle(ThreadPool.getIoExecutor()) && isIdle(ThreadPool.getSerialExecutor())) {
                    return;
                }
            }
            Thread.sleep(20);
        }
    }

    private static boolean isIdle(ThreadPoolExecutor executor) {
        return executor.getTaskCount() == executor.getCompletedTaskCount();
    }

    protected List<WorkInfo> work(String tag) throws Exception {
        return WorkManager.getInstance(app).getWorkInfosByTag(tag).get();
    }
}
