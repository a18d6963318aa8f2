/*
 * Runs the app once, driven by system properties: -Dstart lists the steps, -Dstate sets up the
 * device, -Dclick names texts to click afterwards and -Dcall gives the binder call for a service
 * step. The state is applied in two passes: setState runs before the application object is
 * fetched, and setDevice runs after it, because it needs the app's system services. Each step goes
 * through deliver and then settle, in order. deliver stores the last activity and the last
 * returned value in the fields activity and result, which click and print read later. print waits
 * for due work before it writes anything.
 */
package com.huawei.tips;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;
import androidx.work.testing.TestListenableWorkerBuilder;

import com.huawei.tips.cloud.LocalCloud;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

import recsys.decision.aidl.api.DecisionServiceStandIn;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The start of the app under Robolectric, which stands in for Android. It does the host's part and
 * no more: sets the device state, creates the app from the manifest (MyApp.onCreate runs), delivers
 * the intents named by -Dstart the way Android delivers them to that kind of component (with the
 * clicks and installs between them), runs the main looper and due work, clicks what -Dclick names,
 * and prints what the app did. The normal test run leaves it out (surefire excludes it); README.md
 * shows the command.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class Start {
    /**
     * Fetched right after setState; setDevice, intent, deliver, click and print all read it, so
     * nothing that uses it may run before that point.
     */
    private Application app;

    /**
     * The last activity an activity step built, kept even when it finished in onCreate; click
     * searches its window and print lists its texts, and it stays null when no activity step ran.
     */
    private Activity activity;

    /**
     * What the last service, provider, file or work step returned; a later such step overwrites
     * it, and print shows it only when it is non-null.
     */
    private Object result;

    @Test
    public void start() throws Exception {
        // An absent or empty -Dstart makes the assumption fail, and JUnit reports that as a
        // skipped test, not a failed one.
        String start = System.getProperty("start", "");
        Assume.assumeFalse("no -Dstart", start.isEmpty());
        // try-with-resources closes the cloud after print has read what it received, and also when
        // a step throws.
        try (LocalCloud cloud = new LocalCloud()) {
            // Both roots point at the same server, with analytics under /collect, so analytics
            // posts can be told apart by path in cloud.received.
            System.setProperty("grs.com.huawei.cloud.tips.ROOT", cloud.url());
            System.setProperty("grs.com.huawei.cloud.hianalytics.ROOT", cloud.url() + "/collect");
            // When -Dzip is given, the cloud is told to serve that file.
            if (!System.getProperty("zip", "").isEmpty()) {
                cloud.serve(new File(System.getProperty("zip")));
            }
            setState(System.getProperty("state", ""));
            // With lazy loading, getApplication creates the application at this call, so the
            // properties, settings and preferences file set above are already in place when the
            // app starts.
            app = RuntimeEnvironment.getApplication();
            // The app runs in its default process (named after the package, as Android names it),
            // where WorkManager schedules work; it starts again from its database on next use.
            ShadowApplication.setProcessName(app.getPackageName());
            // The process name is set both on the ApplicationInfo and through the shadow, so
            // either way of reading it gives the package name.
            app.getApplicationInfo().processName = app.getPackageName();
            AppTestBase.forgetWorkManager();
            // This is a second pass over the same state string, for the items that need the
            // application's services.
            setDevice(System.getProperty("state", ""));
            // the recsys app's decision service: the stand-in records each event the app reports
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.huawei.recsys.decision.action.BIND_DECISION_SERVICE").setPackage("com.huawei.recsys"),
                new ComponentName("com.huawei.recsys", DecisionServiceStandIn.class.getName()),
                new DecisionServiceStandIn());
            // several starts, separated by '|', are delivered in order in the same run
            for (String step : start.split("\\|")) {
                // For 'broadcast some.ACTION n:int=2' the kind is 'broadcast', the target
                // 'some.ACTION' and ['n:int=2'] remains for extras; an empty step splits to [""],
                // so its kind is '' and deliver throws.
                List<String> words = new ArrayList<>(Arrays.asList(step.trim().split("\\s+")));
                String kind = words.remove(0);
                String target = words.isEmpty() ? "" : words.remove(0);
                deliver(kind, target, words);
                // Settling after every step lets each delivery see what the previous one caused.
                settle();
            }
            // Clicks from -Dclick run only after all steps, each followed by settle; the printed
            // word tells whether the dialog, the screen or nothing took the click.
            for (String text : split(System.getProperty("click", ""))) {
                System.out.println("> click " + text + ": " + click(text));
                settle();
            }
            print(cloud);
        }
    }

    /**
     * Splits on ';', trims each item and drops blank ones: ' a ; ;b' gives [a, b], and an empty
     * string gives an empty list.
     */
    private static List<String> split(String list) {
        List<String> items = new ArrayList<>();
        for (String item : list.split(";")) {
            if (!item.trim().isEmpty()) {
                items.add(item.trim());
            }
        }
        return items;
    }

    /**
     * prop:KEY=VALUE, secure:KEY=INT, global:KEY=VALUE, installed:PACKAGE[=ACTION,...], font:SCALE, pref:KEY=INT
     * (an int the app stored in its preferences file before this start) and home, separated by ';'.
     */
    private static void setState(String state) throws IOException {
        // Gathers the pref: items of the whole state string, so they end up in one file written
        // after the loop.
        StringBuilder prefs = new StringBuilder();
        for (String item : split(state)) {
            // kind is the text before the first ':' and rest the text after it; an item without
            // ':', such as 'home', gives the whole item for both, because indexOf returns -1 and
            // substring(0) keeps everything.
            String kind = item.split(":")[0];
            String rest = item.substring(item.indexOf(':') + 1);
            // key and value split rest at its first '='; without '=' the value is empty, so
            // 'font:1.3' leaves the scale in key.
            String key = rest.contains("=") ? rest.substring(0, rest.indexOf('=')) : rest;
            String value = rest.contains("=") ? rest.substring(rest.indexOf('=') + 1) : "";
            switch (kind) {
                case "prop":
                    ShadowSystemProperties.override(key, value);
                    break;
                case "secure":
                    // The value must parse as an int; otherwise NumberFormatException ends the run
                    // before the app is created.
                    Settings.Secure.putInt(null, key,
                        Integer.parseInt(value));
                    break;
                case "global":
                    Settings.Global.putString(null, key,
                        value);
                    break;
                // install gets all of rest, so that it can split off the package and the actions
                // by itself.
                case "installed":
                    install(rest);
                    break;
                case "font":
                    RuntimeEnvironment.setFontScale(Float.parseFloat(key));
                    break;
                case "pref":
                    // pref:count=3 adds <int name="count" value="3" />; the value is written as
                    // given, without a check.
                    prefs.append("<int name=\"").append(key).append("\" value=\"").append(value).append("\" />");
                    break;
                case "net":
                case "battery":
                case "home":
                    // set once the app exists (setDevice)
                    break;
                default:
                    // Any other kind stops the run, so a mistyped item is not silently ignored.
                    throw new IllegalArgumentException("unknown state " + item);
            }
        }
        if (prefs.length() > 0) {
            // The file goes into shared_prefs under the com.huawei.tips-dataDir folder of
            // Robolectric's temp directory, wrapped in <map>; it is written only when at least one
            // pref item was given.
            Path dir = RuntimeEnvironment.getTempDirectory().createIfNotExists("com.huawei.tips-dataDir")
                .resolve("shared_prefs");
            Files.createDirectories(dir);
            Files.writeString(dir.resolve("shared_pref_file_name.xml"), "<map>" + prefs + "</map>");
        }
    }

    /** PACKAGE[=ACTION,...]: installed, with an activity answering the actions. */
    private static void install(String item) {
        // Splitting with a limit of 2 keeps every later '=' in the action list: 'pkg=a,b' installs
        // pkg answering a and b, and 'pkg' alone passes an empty array.
        String[] parts = item.split("=", 2);
        AppTestBase.install(parts[0], parts.length > 1 ? parts[1].split(",") : new String[0]);
    }

    /** net:wifi or net:cellular (an active, validated internet network), battery:PERCENT and home. */
    private void setDevice(String state) {
        for (String item : split(state)) {
            // value is what follows the first ':'; items setState already handled, such as prop or
            // secure, match no branch here and are skipped.
            String value = item.substring(item.indexOf(':') + 1);
            if (item.startsWith("net:")) {
                // Any net value other than 'wifi', including misspelt ones, gives a cellular
                // transport.
                AppTestBase.validatedNetwork(app, "wifi".equals(value)
                    ? NetworkCapabilities.TRANSPORT_WIFI : NetworkCapabilities.TRANSPORT_CELLULAR);
            } else if (item.startsWith("battery:")) {
                // The percent must be an int; it becomes the capacity property of the
                // BatteryManager shadow.
                shadowOf(app.getSystemService(BatteryManager.class))
                    .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, Integer.parseInt(value));
            } else if ("home".equals(item)) {
                AppTestBase.atHome(app);
            }
        }
    }

    /** Extras NAME=VALUE (string), NAME:int=VALUE and NAME:bool=VALUE. */
    private static Bundle extras(List<String> words) {
        // Each word must contain '='. The value is whatever follows the first '=', so it may
        // contain '=' itself. The suffix of the name picks the type: 'n:int=5' stores int 5 under
        // 'n', 'on:bool=true' stores true under 'on', and any other name stores a string.
        Bundle bundle = new Bundle();
        for (String word : words) {
            String name = word.substring(0, word.indexOf('='));
            String value = word.substring(word.indexOf('=') + 1);
            if (name.endsWith(":int")) {
                bundle.putInt(name.substring(0, name.length() - 4), Integer.parseInt(value));
            } else if (name.endsWith(":bool")) {
                bundle.putBoolean(name.substring(0, name.length() - 5), Boolean.parseBoolean(value));
            } else {
                bundle.putString(name, value);
            }
        }
        return bundle;
    }

    /** A class name (relative to com.huawei.tips when it starts with '.') or an action. */
    private Intent intent(String target, List<String> words) {
        // '.Foo' becomes an explicit component named com.huawei.tips.Foo. Any other non-empty
        // target is used as an action and limited to the app's own package. An empty target sets
        // neither, leaving only the extras.
        Intent intent = new Intent();
        if (target.startsWith(".")) {
            intent.setComponent(new ComponentName(app, "com.huawei.tips" + target));
        } else if (!target.isEmpty()) {
            intent.setAction(target).setPackage(app.getPackageName());
        }
        return intent.putExtras(extras(words));
    }

    @SuppressWarnings("unchecked")
    private void deliver(String kind, String target, List<String> words) throws Exception {
        // Each step is echoed first, for example '> broadcast some.ACTION [n:int=2]', so the
        // output that follows can be matched to its step.
        System.out.println("> " + kind + " " + target + " " + words);
        switch (kind) {
            // 'app' delivers nothing; the run still settles after it, so the application's own
            // start-up work gets to run.
            case "app":
                break;
            case "activity": {
                Intent intent = intent(target, words);
                // An action target has no component, so the package manager resolves the activity
                // that answers it, and its class name is set on the intent.
                if (intent.getComponent() == null) {
                    ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
                    intent.setClassName(app, info.activityInfo.name);
                }
                // The class is loaded by name and cast, so the target must name an Activity
                // subclass; create() runs onCreate with the intent.
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).create();
                // as Android does, an activity that finishes in onCreate is neither started nor resumed
                if (!controller.get().isFinishing()) {
                    controller.start().postCreate(null).resume().visible();
                }
                // The activity is kept even when finished, so print can mark it '(finished)' and
                // later clicks still search its window.
                activity = controller.get();
                break;
            }
            case "broadcast":
                // The intent built by intent() is sent through the application, as a broadcast
                // from outside the app would arrive.
                app.sendBroadcast(intent(target, words));
                break;
            case "service": {
                // bound by another app: onCreate, onBind with the intent, then the binder call of -Dcall
                Intent intent = intent(target, words);
                // Only onCreate runs through the controller; onBind is then called directly with
                // the same intent, and onStartCommand is never called.
                Service service = Robolectric.buildService(
                    (Class<? extends Service>) Class.forName(intent.getComponent().getClassName()), intent)
                    .create().get();
                IBinder binder = service.onBind(intent);
                // -Dcall has the form 'METHOD ARGS', with its spaces turned into ';': 'showTip
                // a,b' gives [showTip, a,b]. The arguments are written as strings after the
                // interface token, and splitting with -1 keeps trailing empty ones, so 'x,' writes
                // 'x' and then ''.
                List<String> call = split(System.getProperty("call", "").replace(' ', ';'));
                if (!call.isEmpty()) {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    data.writeInterfaceToken("com.huawei.tips.ITipsInterface");
                    for (String arg : call.get(1).split(",", -1)) {
                        data.writeString(arg);
                    }
                    // Any method name other than showTip sends the reportEvent transaction code.
                    int code = "showTip".equals(call.get(0)) ? ITipsInterface.Stub.TRANSACTION_showTip
                        : ITipsInterface.Stub.TRANSACTION_reportEvent;
                    // The result is the boolean that transact returns; the reply parcel is not
                    // printed.
                    result = binder.transact(code, data, reply, 0);
                }
                break;
            }
            case "provider": {
                // provider AUTHORITY METHOD [ARG] [extras]
                ProviderInfo info = app.getPackageManager().resolveContentProvider(target, 0);
                Robolectric.buildContentProvider(
                    (Class<? extends android.content.ContentProvider>) Class.forName(info.name)).create(info);
                // The first remaining word is the method. The next word is the arg only if it has
                // no '='. So 'provider auth m x k=v' calls m with arg x and extras {k=v}, while
                // 'provider auth m k=v' passes a null arg.
                String method = words.remove(0);
                String arg = !words.isEmpty() && !words.get(0).contains("=") ? words.remove(0) : null;
                result = app.getContentResolver().call(Uri.parse("content://" + target), method, arg,
                    extras(words));
                break;
            }
            case "file": {
                // file content://AUTHORITY/PATH: another app opens a file the app shares
                Uri uri = Uri.parse(target);
                ProviderInfo info = app.getPackageManager().resolveContentProvider(uri.getAuthority(), 0);
                Robolectric.buildContentProvider(
                    (Class<? extends android.content.ContentProvider>) Class.forName(info.name)).create(info);
                try (InputStream in = app.getContentResolver().openInputStream(uri)) {
                    // Only the byte count is kept, for example '120 bytes'; the stream is closed
                    // by try-with-resources.
                    result = in.readAllBytes().length + " bytes";
                }
                break;
            }
            case "work": {
                // run a worker on demand, extras as its input data
                Data.Builder input = new Data.Builder();
                // Every extra is put into the input data under its own name; extras(words) is
                // parsed again for each key and gives the same values each time.
                extras(words).keySet().forEach(key -> input.put(key, extras(words).get(key)));
                // The worker class name is relative to com.huawei.tips, so the target needs its
                // leading '.' ('.Foo' gives com.huawei.tips.Foo). The future is awaited for at
                // most 30 seconds; after that, get throws TimeoutException.
                result = TestListenableWorkerBuilder.from(app,
                    (Class<? extends ListenableWorker>) Class.forName("com.huawei.tips" + target))
                    .setInputData(input.build()).build().startWork().get(30, TimeUnit.SECONDS);
                break;
            }
            case "click":
                // a click at this point of the run; the text may hold spaces
                words.add(0, target);
                System.out.println("  on " + click(String.join(" ", words)));
                break;
            case "install":
                // the device finishes installing a package
                install(target);
                break;
            default:
                throw new IllegalArgumentException("unknown kind " + kind);
        }
    }

    /** Runs the main looper and lets the app's background threads and due work finish. */
    private static void settle() throws InterruptedException {
        // Twenty rounds of drain and a 50 ms sleep, at least one second in all. This gives work
        // handed to a background thread time to finish and post back before a later round drains
        // it.
        for (int i = 0; i < 20; i++) {
            AppTestBase.drain();
            Thread.sleep(50);
        }
    }

    private String click(String text) {
        // A dialog that is still showing is searched before the activity, so a dialog over the
        // screen takes the click; the search starts from its window's decor view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && clickIn(dialog.getWindow().getDecorView(), text)) {
            return "dialog";
        }
        // Only the activity from the last activity step is searched; an activity the app merely
        // asked to start is not.
        Activity top = activity;
        if (top != null && clickIn(top.getWindow().getDecorView(), text)) {
            return "screen";
        }
        return "not found";
    }

    /**
     * A depth-first search, in child order, that stops at the first view that takes the click.
     * '#name' matches a shown view whose resource entry name is name; any other text matches a
     * shown TextView's whole text, or the text covered by one of its clickable spans.
     */
    private static boolean clickIn(View view, String text) {
        // getResourceEntryName throws Resources.NotFoundException for an id it cannot name, so
        // only ids above 0xFFFFFF are looked up; this also leaves out -1, the id of a view that
        // has none.
        if (view.getId() > 0xFFFFFF && view.isShown()
            && text.equals("#" + view.getResources().getResourceEntryName(view.getId()))) {
            // A match by id counts as a click whatever performClick returns.
            view.performClick();
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickIn(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
            // A ViewGroup is matched only by id, never by text.
            return false;
        }
        if (!(view instanceof TextView) || !view.isShown()) {
            return false;
        }
        CharSequence shown = ((TextView) view).getText();
        if (text.contentEquals(shown)) {
            // A text match returns what performClick returns. When that is false, the parent's
            // loop goes on to the next siblings, although the click was already performed.
            return view.performClick();
        }
        if (shown instanceof Spanned) {
            Spanned spanned = (Spanned) shown;
            for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
                // For the text 'Read the terms' with a span on 'terms', the click text 'terms'
                // calls that span's onClick with the view.
                if (text.contentEquals(shown.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)))) {
                    span.onClick(view);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Adds the text of every shown TextView in tree order, each on a new line in brackets.
     * Checkable views are listed even with empty text and get ' on' or ' off', so a checked switch
     * labelled Wi-Fi prints '[Wi-Fi] on'. Hidden subtrees are skipped as a whole.
     */
    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        } else if (view instanceof TextView && (((TextView) view).length() > 0 || view instanceof Checkable)) {
            out.append("\n  [").append(((TextView) view).getText()).append(']');
            if (view instanceof Checkable) {
                out.append(((Checkable) view).isChecked() ? " on" : " off");
            }
        }
    }

    /** Waits, up to 10 s, for the work that is due now to finish, and returns all the work. */
    private List<WorkInfo> dueWorkDone() throws Exception {
        // Up to ten rounds of settle, about ten seconds at least. After ten rounds it returns
        // whatever the last query gave, unfinished work included.
        List<WorkInfo> infos = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            settle();
            // Querying with every state also returns finished and cancelled work, so print lists
            // all of it.
            infos = WorkManager.getInstance(app).getWorkInfos(WorkQuery.fromStates(WorkInfo.State.values())).get();
            // The loop stops once nothing is running and nothing is enqueued with no delay and no
            // constraints; delayed or constrained work is not counted as due and does not hold the
            // loop up.
            if (infos.stream().noneMatch(info -> info.getState() == WorkInfo.State.RUNNING
                || info.getState() == WorkInfo.State.ENQUEUED && info.getInitialDelayMillis() == 0
                && info.getConstraints().equals(Constraints.NONE))) {
                break;
            }
        }
        return infos;
    }

    private void print(LocalCloud cloud) throws Exception {
        // Due work is awaited first, so the log and everything printed below reflect it.
        List<WorkInfo> works = dueWorkDone();
        System.out.println("== log");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Only INFO and higher levels are printed; VERBOSE and DEBUG lines are dropped.
            if (item.type >= Log.INFO) {
                System.out.println("  " + item.tag + ": " + item.msg);
            }
        }
        if (result != null) {
            System.out.println("== result: " + result);
        }
        if (activity != null) {
            StringBuilder out = new StringBuilder();
            texts(activity.getWindow().getDecorView(), out);
            System.out.println("== screen " + activity.getClass().getSimpleName()
                + (activity.isFinishing() ? " (finished)" : "") + out);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            StringBuilder out = new StringBuilder();
            texts(dialog.getWindow().getDecorView(), out);
            System.out.println("== dialog" + out);
        }
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // A missing title or text extra prints as null.
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            System.out.println("== notification on " + notification.getChannelId() + ": "
                + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        // getNextStartedActivity removes each intent it returns, so this loop empties the queue of
        // activities the app asked to start.
        for (Intent started = shadowOf(app).getNextStartedActivity(); started != null;
            started = shadowOf(app).getNextStartedActivity()) {
            System.out.println("== activity started: " + started + " " + started.getExtras());
        }
        // These include the broadcasts that broadcast steps sent through the application, not only
        // those the app sent itself.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            System.out.println("== broadcast: " + sent + " " + sent.getExtras());
        }
        for (WorkInfo info : works) {
            System.out.println("== work " + info.getTags() + ": " + info.getState());
        }
        // The analytics posts to /collect are listed here too, together with the tips requests.
        for (String request : cloud.received) {
            System.out.println("== cloud received: " + request);
        }
    }
}
