package com.talvedor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.talvedor.player.Activities.SharedPrefManager;
import com.talvedor.player.Activities.SingeltonVolley;
import com.talvedor.player.Activities.SplashActivity;
import com.talvedor.stubs.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the screens' tests share: the stub server at the panel_url setting's port, and the app started as a person starts it. */
public final class AppTest {
    private static StubServer server;

    private AppTest() {
    }

    /** The stub panel and IPTV server, once per test JVM, on the port the app's panel_url names; starting an undeclared screen fails, as on Android. */
    public static synchronized StubServer server() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        if (server == null) {
            String panel = RuntimeEnvironment.getApplication().getString(R.string.panel_url);
            server = StubServer.start(Uri.parse(panel).getPort(), new File("stubs/data"));
        }
        return server;
    }

    /** A video player installed on the device: listed by ExternalPlayerActivity, it opens local files and http streams. */
    public static void installPlayer(String packageName, String label) throws IntentFilter.MalformedMimeTypeException {
        PackageInfo player = new PackageInfo();
        player.packageName = packageName;
        player.applicationInfo = new ApplicationInfo();
        player.applicationInfo.packageName = packageName;
        player.applicationInfo.nonLocalizedLabel = label;
        ComponentName component = new ComponentName(packageName, packageName + ".Play");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataType("video/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        IntentFilter streams = new IntentFilter(filter);
        streams.addDataScheme("http");
        org.robolectric.shadows.ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.installPackage(player);
        packages.addActivityIfNotPresent(component);
        packages.addIntentFilterForActivity(component, filter);
        packages.addIntentFilterForActivity(component, streams);
    }

    /** Lets Volley's and the app's threads work while the main looper's clock moves on. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        boolean met = condition.getAsBoolean();
        for (int i = 0; i < 300 && !met; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            met = condition.getAsBoolean();
        }
        assertTrue(met);
    }

    /** Waits until `from` starts an activity of class `next`, then starts that activity. */
    public static <T extends Activity> T next(Activity from, Class<T> next) throws InterruptedException {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null
                && started[0].getComponent() != null && started[0].getComponent().getClassName().equals(next.getName()));
        return show(Robolectric.buildActivity(next, started[0]).setup().get());
    }

    /** Prints the screen's name and its visible texts, so a run shows each screen the app reaches. */
    public static <T extends Activity> T show(T activity) {
        shadowOf(Looper.getMainLooper()).idle();
        java.util.List<String> texts = new java.util.ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + String.join(" | ", texts));
        return activity;
    }

    private static void collectTexts(android.view.View view, java.util.List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof android.widget.TextView) {
            CharSequence text = ((android.widget.TextView) view).getText();
            if (text.length() > 0) texts.add(text.toString().replace('\n', ' '));
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }

    /** A user the server knows, logged in as the login screen leaves it, then the app started from SplashActivity. */
    public static <T extends Activity> T startLoggedIn(String user, String password, Class<T> reached) throws Exception {
        server();
        // an earlier test's splash screen may still be loading in the background: its answers would set this run's loaded flags
        Field queue = SingeltonVolley.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        ((RequestQueue) queue.get(SingeltonVolley.getInstance(RuntimeEnvironment.getApplication()))).cancelAll(request -> true);
        SharedPrefManager.getLoginInstance(RuntimeEnvironment.getApplication()).saveMarchentData(user, password, "", "1",
                "Active", "", "0", "0", "", "4", "127.0.0.1", "", "", "http", "", "UTC", "", "");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent().putExtra("isFromLogin", true)).setup().get();
        return next(splash, reached);
    }

    public static void assertText(String expected, Activity activity, int id) {
        android.widget.TextView view = activity.findViewById(id);
        assertNotNull(view);
        assertEquals(expected, view.getText().toString());
    }
}
