/*
 * Robolectric tests for the password-restore screen that is reached from the login screen. Each
 * test opens the screen through openForgot, then fills and submits it through send. It then waits
 * for either the login screen or a toast. The second test shows that a failed lookup leaves the
 * restore screen open, so a retry with a username can follow on the same activity.
 */
package lt.alberel.messenger.fragment;

import com.selvevik.pxm.R;


import lt.alberel.messenger.AppTestBase;
import lt.alberel.messenger.activity.LoginActivity;
import lt.alberel.messenger.widget.StyledEditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class ForgotFragmentTest extends AppTestBase {
    private static LoginActivity openForgot() {
        LoginActivity activity = launch();
        activity.findViewById(R.id.tvForgotPassword_LoginFragment).performClick();
        // The screen swap may not be done when performClick returns, so this polls until the
        // restore button exists before the caller touches its views.
        waitUntil("forgot screen", () -> activity.findViewById(R.id.btnRestore_ForgotFragment) != null);
        return activity;
    }

    private static void send(LoginActivity activity, String emailOrUsername) {
        ((StyledEditText) activity.findViewById(R.id.etEmail_ForgotFragment)).setText(emailOrUsername);
        activity.findViewById(R.id.btnRestore_ForgotFragment).performClick();
    }

    @Test
    public void passwordSentByEmailReturnsToLogin() {
        LoginActivity activity = openForgot();
        send(activity, "greta@example.com");
        waitUntil("login screen", () -> activity.findViewById(R.id.btnLogin_LoginFragment) != null);
        assertEquals("Your password has been sent to your e-mail", latestToast());
    }

    @Test
    public void unknownMemberShowsErrorAndUsernameWorks() {
        LoginActivity activity = openForgot();
        send(activity, "nobody");
        waitUntil("toast", () -> latestToast() != null);
        assertEquals("ErrorMemberNotFound", latestToast());
        assertNotNull(activity.findViewById(R.id.btnRestore_ForgotFragment));

        // Clears the error toast so the final assertion reads the toast from the second send and
        // not the one left by the first.
        ShadowToast.reset();
        send(activity, "greta");
        waitUntil("login screen", () -> activity.findViewById(R.id.btnLogin_LoginFragment) != null);
        assertEquals("Your password has been sent to your e-mail", latestToast());
    }
}
