/*
 * Tests the login screen's start-up work and its login flow against the stub server. Start-up
 * stores config, smiles and strings in ComplexPreferences and writes the smile images to the files
 * directory. A successful login saves the remembered credentials and the session and starts
 * MainActivity, and a remembered login is repeated on later launches, even offline. A wrong
 * password starts nothing. Each test reads the same ComplexPreferences singleton the app uses,
 * which AppTestBase resets before every test.
 */
package lt.alberel.messenger.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.selvevik.pxm.R;

import java.io.File;
import java.io.IOException;

import lt.alberel.messenger.AppTestBase;
import lt.alberel.messenger.model.Smiles;
import lt.alberel.messenger.utils.ComplexPreferences;
import lt.alberel.messenger.widget.StyledEditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestBase {
    /**
     * Looked up on each call so that it returns the singleton the app itself created.
     */
    private static ComplexPreferences preferences() {
        return ComplexPreferences.getDefaultComplexPreferences(RuntimeEnvironment.getApplication());
    }

    private static void submit(LoginActivity activity, String username, String password) {
        ((StyledEditText) activity.findViewById(R.id.etLogin_LoginFragment)).setText(username);
        ((StyledEditText) activity.findViewById(R.id.etPassword_LoginFragment)).setText(password);
        activity.findViewById(R.id.btnLogin_LoginFragment).performClick();
    }

    @Test
    public void startUpStoresConfigSmilesAndStrings() {
        LoginActivity activity = launch();
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        // Waits on the height and on all four gif files together, because start-up stores them
        // asynchronously and the asserts below need every one of them.
        waitUntil("smile images", () -> preferences().getInt("key_max_smile_height", 0) > 0
                && new File(files, "smile_happy.gif").exists() && new File(files, "smile_sad.gif").exists()
                && new File(files, "smile_wink.gif").exists() && new File(files, "smile_laugh.gif").exists());
        // The expected prefix contains the port picked for this run, since the stub server starts
        // on port 0, so it can't be a fixed string.
        assertEquals("http://127.0.0.1:" + server.getPort() + "/", preferences().getString("photo_filename_base_prefix_key", null));
        assertEquals(4, preferences().getObject("key_smiles", Smiles.class).getSmilesList().size());
        assertEquals(20, preferences().getInt("key_max_smile_width", 0));
        assertEquals("Login", ((TextView) activity.findViewById(R.id.tvTitle_LoginFragment)).getText().toString());
    }

    @Test
    public void startUpLogsInAgainWhenRemembered() {
        // Uses a controller rather than launch() so the first activity can be paused, stopped and
        // destroyed before the next launch.
        ActivityController<LoginActivity> first = Robolectric.buildActivity(LoginActivity.class).setup();
        waitUntil("login screen", () -> first.get().findViewById(R.id.btnLogin_LoginFragment) != null);
        // Remember-me is ticked before submitting, so the credentials are kept for the two later
        // launches.
        first.get().findViewById(R.id.chkRememberMe_LoginFragment).performClick();
        submit(first.get(), "anna", "anna123");
        waitUntil("MainActivity", LoginActivityTest::startedMain);
        // After destroy, no location update listener may remain registered, which the next
        // assertion checks.
        first.pause().stop().destroy();
        assertTrue(shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .getLocationUpdateListeners().isEmpty());

        // The second launch must reach MainActivity with no submit, using only the remembered
        // credentials.
        ActivityController<LoginActivity> second = Robolectric.buildActivity(LoginActivity.class).setup();
        waitUntil("MainActivity without login", LoginActivityTest::startedMain);
        second.pause().stop().destroy();

        // With no active network, the third launch runs offline and must still open MainActivity.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        Robolectric.buildActivity(LoginActivity.class).setup();
        waitUntil("MainActivity offline", LoginActivityTest::startedMain);
    }

    private static boolean startedMain() {
        // getNextStartedActivity removes the intent it returns, so each wait consumes its own
        // start and a later wait can't pass on an earlier one.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(MainActivity.class.getName());
    }

    @Test
    public void logInOpensMainScreen() throws IOException {
        // A last known GPS fix is set before launch so the login has a location to report; the
        // search below expects a member within distance 5 of it.
        Location riga = new Location(LocationManager.GPS_PROVIDER);
        riga.setLatitude(56.95);
        riga.setLongitude(24.1);
        riga.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, riga);
        LoginActivity activity = launch();
        activity.findViewById(R.id.chkRememberMe_LoginFragment).performClick();
        submit(activity, "anna", "anna123");
        waitUntil("MainActivity", () -> nextStarted(activity, MainActivity.class) != null);

        assertTrue(preferences().getBoolean("key_remember_me", false));
        assertEquals("anna", preferences().getString("key_saved_username", null));
        assertEquals("anna123", preferences().getString("key_saved_password", null));
        assertTrue(preferences().contains("strings"));
        // The password must appear in no Retrofit log line, even though it is kept in preferences.
        assertTrue(ShadowLog.getLogsForTag("Retrofit").stream().noneMatch(log -> log.msg.contains("anna123")));
        // Queries the stub's nearby search directly, using the session id the app saved.
        String nearby = stub("/search/list/?session_id=" + preferences().getString("last_session_id", null)
                + "&distance=5&gender=0&min_age=0&max_age=99");
        assertTrue(nearby, nearby.contains("\"Login\":\"jonas\""));
    }

    @Test
    public void wrongPasswordShowsServerError() {
        LoginActivity activity = launch();
        submit(activity, "anna", "wrong");
        waitUntil("toast", () -> latestToast() != null);
        assertEquals("ErrorWrongLoginOrPassword", latestToast());
        // A failed login must neither start MainActivity nor record a last logged-in user.
        assertNull(nextStarted(activity, MainActivity.class));
        assertNull(preferences().getString("last_logged_in_user", null));
    }
}
