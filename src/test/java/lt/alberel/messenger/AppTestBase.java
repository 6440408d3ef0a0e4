package lt.alberel.messenger;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import lt.alberel.messenger.activity.LoginActivity;
import lt.alberel.messenger.activity.MainActivity;
import lt.alberel.messenger.provider.DbHelper;
import lt.alberel.messenger.utils.ComplexPreferences;
import lt.alberel.messenger.widget.StyledEditText;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the stub server, started afresh for each test; the app's
 * fixed hosts reach it through the JVM's http proxy settings.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        resetAppState();
        server = StubServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Reads a path from the stub server directly, as a check of what it holds. */
    protected String stub(String path) {
        try (InputStream in = new URL("http", "127.0.0.1", server.getPort(), path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Logs in on the stub server directly and returns the session id. */
    protected String session(String user, String password) {
        return JsonParser.parseString(stub("/auth/login/?username=" + user + "&password=" + password))
                .getAsJsonObject().get("session_id").getAsString();
    }

    /** Robolectric keeps static state from test to test: each test starts without the app's singletons
     * and with ButterKnife's click lock open. */
    public static void resetAppState() {
        ReflectionHelpers.setStaticField(ComplexPreferences.class, "sComplexPreferences", null);
        ReflectionHelpers.setStaticField(DbHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    /** Runs the main looper until the condition holds, while the app's HTTP calls go on. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** No Retrofit call, AsyncTask or main-thread message is under way. */
    protected static boolean settled() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        return Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("Retrofit-")
                && !t.getName().equals("Retrofit-Idle")) && tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty()
                && shadowOf(Looper.getMainLooper()).isIdle();
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Starts the launcher and waits until its start-up shows the login screen. */
    protected static LoginActivity launch() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitUntil("login screen", () -> activity.findViewById(com.selvevik.pxm.R.id.btnLogin_LoginFragment) != null);
        return activity;
    }

    /** Logs in through the login screen; returns the intent that starts MainActivity. */
    protected static Intent logIn(String username, String password) {
        LoginActivity activity = launch();
        ((StyledEditText) activity.findViewById(com.selvevik.pxm.R.id.etLogin_LoginFragment)).setText(username);
        ((StyledEditText) activity.findViewById(com.selvevik.pxm.R.id.etPassword_LoginFragment)).setText(password);
        activity.findViewById(com.selvevik.pxm.R.id.btnLogin_LoginFragment).performClick();
        waitUntil("MainActivity", () -> nextStarted(activity, MainActivity.class) != null);
        return nextStarted(activity, MainActivity.class);
    }

    protected static Intent nextStarted(Activity activity, Class<?> target) {
        Intent intent = shadowOf(activity).peekNextStartedActivity();
        return intent != null && intent.getComponent() != null
                && intent.getComponent().getClassName().equals(target.getName()) ? intent : null;
    }

    /** Logs in and opens the main screen as the app does after login. */
    protected static MainActivity openMain(String username, String password) {
        Intent intent = logIn(username, password);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

}
