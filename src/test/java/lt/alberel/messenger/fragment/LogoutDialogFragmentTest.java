/*
 * Robolectric test of the logout confirmation reached from the settings tab. askToLogOut clicks
 * the logout button, waits until the dialog fragment is showing, and returns its dialog. The test
 * first cancels and checks that the main screen stays. It then confirms and checks that the login
 * activity starts, that the main activity finishes, and that the stored user and session are
 * cleared.
 */
package lt.alberel.messenger.fragment;

import android.app.Dialog;
import android.widget.TextView;


import com.selvevik.pxm.R;

import lt.alberel.messenger.AppTestBase;
import lt.alberel.messenger.activity.LoginActivity;
import lt.alberel.messenger.activity.MainActivity;
import lt.alberel.messenger.utils.ComplexPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LogoutDialogFragmentTest extends AppTestBase {
    private static Dialog askToLogOut(MainActivity main) {
        main.findViewById(R.id.btnLogout_SettingsFragment).performClick();
        // Checks the fragment's type before casting and that its dialog is showing, so the
        // returned dialog's views exist when the caller reads them.
        waitUntil("logout dialog", () -> main.getFragmentManager().findFragmentByTag("") instanceof LogoutDialogFragment
                && ((LogoutDialogFragment) main.getFragmentManager().findFragmentByTag("")).getDialog().isShowing());
        return ((LogoutDialogFragment) main.getFragmentManager().findFragmentByTag("")).getDialog();
    }

    @Test
    public void logoutAsksFirstThenClearsTheAccountAndShowsLogin() {
        MainActivity main = openMain("anna", "anna123");
        main.findViewById(R.id.llSettingsTab_MainActivity).performClick();
        waitUntil("settings", () -> main.findViewById(R.id.btnLogout_SettingsFragment) != null);

        Dialog dialog = askToLogOut(main);
        assertEquals("Do you really want to log out?",
                ((TextView) dialog.findViewById(R.id.tvConfirm_LogoutDialogFragment)).getText().toString());
        dialog.findViewById(R.id.btnCancel_LogoutFragmentDialog).performClick();
        // Cancel must remove the fragment without finishing the main activity, which the next line
        // checks.
        waitUntil("dialog closed", () -> main.getFragmentManager().findFragmentByTag("") == null);
        assertFalse(main.isFinishing());

        askToLogOut(main).findViewById(R.id.btnConfirm_LogoutFragmentDialog).performClick();
        waitUntil("login screen", () -> nextStarted(main, LoginActivity.class) != null);
        assertTrue(main.isFinishing());
        // Reads the same default preferences the app uses. After logout both keys must be gone, so
        // the null default comes back.
        ComplexPreferences preferences = ComplexPreferences.getDefaultComplexPreferences(RuntimeEnvironment.getApplication());
        assertNull(preferences.getString("last_logged_in_user", null));
        assertNull(preferences.getString("last_session_id", null));
    }
}
