/*
 * Robolectric test of the settings tab for a logged-in user. settings opens the tab and waits for
 * it. shown joins the states of the four check boxes and the history, distance, gender and age
 * texts into one string separated by |. The test checks the defaults, changes every setting
 * through its widget, and checks the choices again after leaving for the chat tab and coming back.
 */
package lt.alberel.messenger.fragment;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;


import com.selvevik.pxm.R;

import java.time.Duration;

import lt.alberel.messenger.AppTestBase;
import lt.alberel.messenger.activity.MainActivity;
import lt.alberel.messenger.utils.RangeSeekBar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsFragmentTest extends AppTestBase {
    private static void settings(MainActivity main) {
        main.findViewById(R.id.llSettingsTab_MainActivity).performClick();
        waitUntil("settings", () -> main.findViewById(R.id.tvName_SettingsFragment) != null);
    }

    private static String shown(MainActivity main) {
        StringBuilder b = new StringBuilder();
        for (int id : new int[]{R.id.cbNotifications_SettingsFragment, R.id.cbSound_SettingsFragment,
                R.id.cbVibrate_SettingsFragment, R.id.cbLights_SettingsFragment}) {
            b.append(((CheckBox) main.findViewById(id)).isChecked() ? "on|" : "off|");
        }
        View history = main.findViewById(R.id.ddvHistory_SettingsFragment);
        return b.append(((TextView) history.findViewById(R.id.tvName)).getText()).append('|')
                .append(((TextView) main.findViewById(R.id.selectedDistance)).getText()).append('|')
                .append(((TextView) main.findViewById(R.id.selectedGender)).getText()).append('|')
                .append(((TextView) main.findViewById(R.id.age_range)).getText()).toString();
    }

    @Test
    public void settingsShowTheUserAndKeepEveryChoice() {
        MainActivity main = openMain("anna", "anna123");
        settings(main);
        assertEquals("anna", ((TextView) main.findViewById(R.id.tvName_SettingsFragment)).getText().toString());
        // Picasso hands over its results in batches a moment apart, on the looper clock
        waitUntil("avatar", () -> {
            // Each poll moves the looper clock on by 250 ms, so batches delayed on that clock get
            // delivered.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return ((ImageView) main.findViewById(R.id.ivAvatar_SettingsFragment)).getDrawable() != null;
        });
        assertEquals("on|on|off|on|History: 1 month|100 km|All >|18 - 80", shown(main));

        for (int id : new int[]{R.id.cbNotifications_SettingsFragment, R.id.cbSound_SettingsFragment,
                R.id.cbVibrate_SettingsFragment, R.id.cbLights_SettingsFragment}) {
            main.findViewById(id).performClick();
        }
        // Clicking each check box flips it. Turning sound off must mute the system stream.
        assertTrue(((AudioManager) main.getSystemService(Context.AUDIO_SERVICE)).isStreamMute(AudioManager.STREAM_SYSTEM));
        View history = main.findViewById(R.id.ddvHistory_SettingsFragment);
        history.findViewById(R.id.rlMain).performClick();
        ListView choices = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lvServices_FAS);
        // Row 1 of the history list is the one-week choice expected in chosen below.
        shadowOf(choices).performItemClick(1);
        ((SeekBar) main.findViewById(R.id.seekBarDistance)).setProgress(45);
        // One click moves the gender choice from All to Women.
        main.findViewById(R.id.selectedGender).performClick();
        RangeSeekBar ages = main.findViewById(R.id.rangeSeekbar);
        // r is 12 dp in pixels, taken as the inset at each end of the track, and y is the bar's
        // vertical middle.
        float r = 12 * main.getResources().getDisplayMetrics().density, y = ages.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Pressing at width minus r grabs the upper thumb, which sits at the right end of the
        // track.
        ages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, ages.getWidth() - r, y, 0));
        // The range 18 to 80 spans 62 steps, so moving to 32/62 of the track between the insets
        // gives 18 + 32 = 50. The label then reads 18 - 50.
        ages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, r + 32f / 62 * (ages.getWidth() - 2 * r), y, 0));
        String chosen = "off|off|on|off|History: 1 week|50 km|Women >|18 - 50";
        assertEquals(chosen, shown(main));

        main.findViewById(R.id.llChatTab_MainActivity).performClick();
        // Waits until the settings view is gone, so the next check reads a newly shown settings
        // screen.
        waitUntil("chat tab", () -> main.findViewById(R.id.tvName_SettingsFragment) == null);
        settings(main);
        assertEquals(chosen, shown(main));
    }
}
