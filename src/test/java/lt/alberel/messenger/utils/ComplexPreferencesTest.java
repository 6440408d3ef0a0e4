/*
 * Round-trips a LoginResponse through ComplexPreferences under one test key. Its error_codes and
 * Attachment maps survive putObject and getObject, and an empty JSON array in place of either map
 * reads back as an empty map. A missing key gives null. A stored JSON array, a null object and an
 * empty key are each refused with IllegalArgumentException. The key is removed at the end so later
 * tests don't find it.
 */
package lt.alberel.messenger.utils;

import com.google.gson.Gson;

import java.util.Collections;

import lt.alberel.messenger.model.LoginResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class ComplexPreferencesTest {
    private final ComplexPreferences preferences = ComplexPreferences.getDefaultComplexPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void objectsComeBackWithTheirMapsAndWrongOnesAreRefused() {
        // Built from JSON with plain Gson so both nested maps are filled.
        LoginResponse stored = new Gson().fromJson("{\"status\":\"error\",\"error_codes\":{\"username\":\"ErrorUsernameTaken\"},"
                + "\"user\":{\"Member_ID\":1,\"Login\":\"anna\",\"Attachment\":{\"menu.png\":\"menu.png\"}}}", LoginResponse.class);
        preferences.putObject("test_login_response", stored);
        LoginResponse back = preferences.getObject("test_login_response", LoginResponse.class);
        assertEquals("error", back.getStatus());
        assertEquals(Collections.singletonMap("username", "ErrorUsernameTaken"), back.getErrorCodes());
        assertEquals("anna", back.getUser().getLogin());
        assertEquals(Collections.singletonMap("menu.png", "menu.png"), back.getUser().getAttachment());

        // getObject parses text written with putString, so server-shaped JSON can be tried
        // directly.
        preferences.putString("test_login_response", "{\"error_codes\":[],\"user\":{\"Attachment\":[]}}");
        back = preferences.getObject("test_login_response", LoginResponse.class);
        assertEquals(Collections.emptyMap(), back.getErrorCodes());
        assertEquals(Collections.emptyMap(), back.getUser().getAttachment());

        preferences.remove("test_login_response");
        assertNull(preferences.getObject("test_login_response", LoginResponse.class));
        // "[1]" is valid JSON but not an object, so getObject refuses it rather than returning
        // null.
        preferences.putString("test_login_response", "[1]");
        assertThrows(IllegalArgumentException.class, () -> preferences.getObject("test_login_response", LoginResponse.class));
        assertThrows(IllegalArgumentException.class, () -> preferences.putObject("test_login_response", null));
        assertThrows(IllegalArgumentException.class, () -> preferences.putObject("", stored));
        // Removed again because the array written above put the key back.
        preferences.remove("test_login_response");
    }
}
