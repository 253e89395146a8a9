package com.belleto.kdapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belleto.Utils.HttpUtils;
import com.belleto.Utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Runs the app under Robolectric against the stand-in server, started in this JVM. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String PASSWORD = "secret123";
    protected String account;
    /**
     * The handler adds from other threads while the test thread reads, so the list must allow both
     * at once.
     */
    private static final List<Throwable> CRASHES = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /** On a device an exception on any thread ends the app: here it fails the test. */
    @Before
    public void recordCrashes() {
        // The handler is JVM-wide. Clearing keeps a crash in one test from failing the next.
        CRASHES.clear();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> CRASHES.add(e));
    }

    @After
    public void noThreadCrashedOrHangs() {
        // Request threads are waited out first, so a crash on one is recorded before the check.
        await(AppTestBase::requestsDone);
        if (!CRASHES.isEmpty()) {
            throw new AssertionError("a thread crashed", CRASHES.get(0));
        }
    }

    /** No request thread is left: each reply was handled and its thread has ended. */
    protected static boolean requestsDone() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Only threads whose class is declared in HttpUtils (names such as HttpUtils$1) count.
            // A plain Thread it started would not be seen.
            if (thread.getClass().getName().startsWith(HttpUtils.class.getName())) {
                return false;
            }
        }
        return true;
    }

    /** Runs the main looper until the condition holds, for 20 seconds at most (the first screen in a JVM is slow). */
    protected static void await(BooleanSupplier condition) {
        await(condition, true);
    }

    /** runLooper false: waits with the main looper left alone, so what other threads did shows before it runs. */
    protected static void await(BooleanSupplier condition, boolean runLooper) {
        // The condition is checked at least once before the 20 s deadline can fail.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            if (runLooper) {
                // Replies are handled through main-thread messages, which only run when the looper
                // is idled.
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The action leads to a toast with that text, and leaves no request thread behind. */
    protected static void assertToast(String expected, Runnable action) {
        // The reset keeps a toast from an earlier step from satisfying this check.
        ShadowToast.reset();
        action.run();
        try {
            // The check also waits for the request threads, so the action's call has ended before
            // the next step.
            await(() -> ShadowToast.showedToast(expected) && requestsDone());
        } catch (AssertionError e) {
            throw new AssertionError("no toast " + expected + ", last: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** The next screen that the app started, past the system's permission requests. */
    protected static Intent nextStarted() {
        // A one-element array lets the lambda keep the intent it took.
        Intent[] next = new Intent[1];
        // Each poll takes one started intent off the queue. Permission requests are dropped, and
        // the loop goes on to the next one.
        await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next[0].getAction()));
        return next[0];
    }

    /** Opens the next screen that the app started, as the system would; it must be of that class. */
    protected static <T extends Activity> T follow(Class<T> screen) {
        Intent next = nextStarted();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return follow(screen, next);
    }

    protected static <T extends Activity> T follow(Class<T> screen, Intent intent) {
        // setup() takes the screen through create, start and resume, and makes it visible.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A plain request to the stand-in server, for setting up data. */
    protected static String call(String url, String body) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Asking for output makes HttpURLConnection send a POST, even with an empty body.
            conn.setDoOutput(true);
            conn.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            return new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The code in the newest SMS that the server sent to that phone. */
    protected static String code(String mobile) {
        // The first run of six digits is kept: "code 482913, use it" gives "482913". Text with no
        // such run comes back whole.
        return StubServer.sms(mobile).replaceAll(".*?(\\d{6}).*", "$1");
    }

    protected static String token() {
        // Empty until a login has stored a token.
        return (String) SPUtils.get(RuntimeEnvironment.getApplication(), "token", "");
    }

    /** Books a parcel in for that phone straight at the server. */
    protected static void bookIn(String mobile, String name) {
        // Each waybill is YT plus nanoTime, so parcels never collide. All of them go to courier
        // 中通快递 (eid 2) with 纸箱 packing.
        call("https://api.parcel-service.example/?action=save&token=" + token(),
                "danhao=YT" + System.nanoTime() + "&ename=中通快递&eid=2&mobile=" + mobile + "&xm=" + name + "&pack_attr=纸箱");
    }

    /** A new station registered at the server, logged in from LoginActivity: the hall. */
    protected MainActivity login() {
        // A new account for each call, so tests never share a station's parcels.
        account = "st" + System.nanoTime();
        // The code must be requested before registering, because reg reads it from the SMS this
        // sends.
        call("https://api.courier-app.example/?action=getcode", "mobile=13800000000");
        call("https://api.courier-app.example/?action=reg", "account=" + account + "&password=" + PASSWORD
                + "&storename=测试驿站&address=幸福路1号&shortaddress=幸福路&mobile=13800000000&code=" + code("13800000000"));
        return loginAs(account, PASSWORD);
    }

    protected static MainActivity loginAs(String account, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.username, account);
        type(login, R.id.password, password);
        click(login, R.id.login);
        // Logging in must start the hall as the next screen.
        return follow(MainActivity.class);
    }
}
