/*
 * Robolectric tests of the registration screen opened from the login screen, against the stub
 * server. Each test starts from openRegister. pick opens a drop-down and clicks a row of its popup
 * list, type fills a styled field, and label returns a field's caption. One test fills the whole
 * form and then logs in as the new member to read what the server stored. The other checks the
 * local and server validation messages and their red captions. closeRegistration resets a static
 * flag after each test.
 */
package lt.alberel.messenger.fragment;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvevik.pxm.R;

import java.io.IOException;
import java.time.LocalDate;
import java.time.Period;

import lt.alberel.messenger.AlberelConfig;
import lt.alberel.messenger.AppTestBase;
import lt.alberel.messenger.activity.LoginActivity;
import lt.alberel.messenger.widget.StyledEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

public class RegisterFragmentTest extends AppTestBase {
    /**
     * Set in openRegister before each test; every helper reads its views from this activity.
     */
    private LoginActivity activity;

    /** Opening the register screen sets this static flag, which outlives the test's app. */
    @After
    public void closeRegistration() {
        AlberelConfig.isRegistrationOpened = false;
    }

    @Before
    public void openRegister() {
        activity = launch();
        activity.findViewById(R.id.btnRegister_LoginFragment).performClick();
        waitUntil("register screen", () -> activity.findViewById(R.id.btnRegister_RegisterFragment) != null);
    }

    private void pick(int dropDownId, int position) {
        View dropDown = activity.findViewById(dropDownId);
        // A one-element array lets the lambda hand the list out, because locals the lambda
        // captures must be effectively final.
        ListView[] list = new ListView[1];
        // The click and the lookup sit inside the poll because the popup list may have no adapter
        // or too few rows at first. Each try reopens the drop-down and rereads the newest popup
        // until the wanted row exists.
        waitUntil("choices", () -> {
            dropDown.findViewById(R.id.rlMain).performClick();
            list[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.lvServices_FAS);
            return list[0].getAdapter() != null && list[0].getAdapter().getCount() > position;
        });
        shadowOf(list[0]).performItemClick(position);
    }

    private void type(int id, String text) {
        ((StyledEditText) activity.findViewById(id)).setText(text);
    }

    private TextView label(int id) {
        return activity.findViewById(id);
    }

    @Test
    public void registeredMemberIsFilledIntoLogin() throws IOException {
        // Country row 2 has no city list, so the free-text city field shows instead. Choosing row
        // 0 afterwards brings the city drop-down back.
        pick(R.id.ddvCountry_RegisterFragment, 2);
        waitUntil("other city field", () -> activity.findViewById(R.id.etOtherCity_RegisterFragment).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.ddvCity_RegisterFragment).getVisibility());
        pick(R.id.ddvCountry_RegisterFragment, 0);
        waitUntil("city list", () -> activity.findViewById(R.id.ddvCity_RegisterFragment).getVisibility() == View.VISIBLE);
        pick(R.id.ddvCity_RegisterFragment, 1);
        pick(R.id.ddvSex_RegisterFragment, 1);
        pick(R.id.ddvGender_RegisterFragment, 1);
        type(R.id.etUsername_RegisterFragment, "lina");
        type(R.id.etEmail_RegisterFragment, "lina@example.com");
        type(R.id.etPassword_RegisterFragment, "pw12");
        type(R.id.etRepeatPassword_RegisterFragment, "pw12");
        activity.findViewById(R.id.etBirthday_RegisterFragment).performClick();
        waitUntil("date picker", () -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from 0, so 4 is May. The age check below builds the same
        // date with LocalDate month 5.
        picker.updateDate(1990, 4, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("birthday", () -> !((StyledEditText) activity.findViewById(R.id.etBirthday_RegisterFragment)).getText().isEmpty());
        activity.findViewById(R.id.checkBoxTerms).performClick();
        activity.findViewById(R.id.checkBoxPolicy).performClick();
        activity.findViewById(R.id.btnRegister_RegisterFragment).performClick();

        waitUntil("login screen", () -> activity.findViewById(R.id.btnLogin_LoginFragment) != null);
        assertEquals("lina", ((StyledEditText) activity.findViewById(R.id.etLogin_LoginFragment)).getText());
        assertEquals("pw12", ((StyledEditText) activity.findViewById(R.id.etPassword_LoginFragment)).getText());
        // Logs in through the stub server directly to read the user record that registration
        // stored for lina.
        JsonObject user = JsonParser.parseString(stub("/auth/login/?username=lina&password=pw12"))
                .getAsJsonObject().getAsJsonObject("user");
        // City row 1 under country row 0 was stored as Kaunas, and sex row 1 was stored as the
        // value 2.
        assertEquals("Kaunas", user.get("City").getAsString());
        assertEquals("2", user.get("Sex").getAsString());
        // The expected age is computed from today's date, so the check holds whenever it runs and
        // turns one higher on the birthday.
        assertEquals(Period.between(LocalDate.of(1990, 5, 7), LocalDate.now()).getYears(), user.get("Age").getAsInt());
    }

    @Test
    public void errorsTurnLabelsRed() {
        // With nothing filled in, the terms check comes first and only a toast appears.
        activity.findViewById(R.id.btnRegister_RegisterFragment).performClick();
        waitUntil("toast", () -> latestToast() != null);
        assertEquals("You should check our Terms and Conditions and Privacy Policy", latestToast());

        activity.findViewById(R.id.checkBoxTerms).performClick();
        activity.findViewById(R.id.checkBoxPolicy).performClick();
        type(R.id.etPassword_RegisterFragment, "pw12");
        type(R.id.etRepeatPassword_RegisterFragment, "pw13");
        activity.findViewById(R.id.btnRegister_RegisterFragment).performClick();
        // Mismatched passwords are caught on this screen, shown by the password caption turning
        // red and showing the message.
        waitUntil("password error", () -> label(R.id.tvPassword_RegisterFragment).getCurrentTextColor() == Color.RED);
        assertEquals("Passwords do not match", label(R.id.tvPassword_RegisterFragment).getText().toString());

        type(R.id.etRepeatPassword_RegisterFragment, "pw12");
        type(R.id.etUsername_RegisterFragment, "anna");
        type(R.id.etEmail_RegisterFragment, "anna@");
        activity.findViewById(R.id.btnRegister_RegisterFragment).performClick();
        // The username and e-mail errors come from the server's answer, and both captions turn
        // red. The password caption returns to its plain text and color, so the previous error is
        // cleared on each try.
        waitUntil("server errors", () -> label(R.id.tvUsername_RegisterFragment).getCurrentTextColor() == Color.RED);
        assertEquals("ErrorUsernameTaken", label(R.id.tvUsername_RegisterFragment).getText().toString());
        assertEquals("ErrorEmailInvalid", label(R.id.tvEmail_RegisterFragment).getText().toString());
        assertEquals(Color.RED, label(R.id.tvEmail_RegisterFragment).getCurrentTextColor());
        assertEquals("Password", label(R.id.tvPassword_RegisterFragment).getText().toString());
        assertNotEquals(Color.RED, label(R.id.tvPassword_RegisterFragment).getCurrentTextColor());
    }
}
