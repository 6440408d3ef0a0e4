package lt.alberel.messenger.activity;

import android.content.Intent;

import lt.alberel.messenger.AppTestBase;
import lt.alberel.messenger.utils.ComplexPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class LoginActivityTest extends AppTestBase {
    @Test
    public void logInOpensMainScreen() {
        Intent main = logIn("anna", "anna123");
        assertNotNull(main);
        ComplexPreferences preferences = ComplexPreferences.getDefaultComplexPreferences(RuntimeEnvironment.getApplication());
        assertEquals("anna", preferences.getString("last_logged_in_user", null));
        assertNotNull(preferences.getString("strings", null));
    }
}
