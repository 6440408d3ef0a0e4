package lt.alberel.messenger.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import com.selvevik.pxm.R;

import lt.alberel.messenger.AppTestBase;
import lt.alberel.messenger.activity.ChatActivity;
import lt.alberel.messenger.activity.MainActivity;
import lt.alberel.messenger.model.HotlineModel;
import lt.alberel.messenger.model.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class HotlineFragmentTest extends AppTestBase {
    private static MainActivity hotline(String user, String password) {
        MainActivity main = openMain(user, password);
        main.findViewById(R.id.llHotline).performClick();
        waitUntil("posts", () -> main.findViewById(R.id.lvHotline) != null
                && ((ListView) main.findViewById(R.id.lvHotline)).getAdapter() != null
                && ((ListView) main.findViewById(R.id.lvHotline)).getAdapter().getCount() > 0);
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    private static String post(ListView list, int row) {
        return ((HotlineModel) list.getAdapter().getItem(row)).getMessage();
    }

    private static Intent tap(MainActivity main, int row) {
        shadowOf((ListView) main.findViewById(R.id.lvHotline)).performItemClick(row);
        waitUntil("started", () -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void hotlineListsPostsOpensPosterChatAndPostsAfterCreditsWarning() {
        MainActivity main = hotline("anna", "anna123");
        ListView list = main.findViewById(R.id.lvHotline);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Looking for a tennis partner in Vilnius", post(list, 1));
        User poster = (User) tap(main, 1).getSerializableExtra("key_user");
        assertEquals("tomas", poster.getLogin());
        assertEquals(ChatActivity.CHAT, poster.getFragmentType());

        assertEquals(View.VISIBLE, main.findViewById(R.id.hotlineMessageContainer).getVisibility());
        ((TextView) main.findViewById(R.id.hotline_message)).setText("Coffee in Vilnius?");
        main.findViewById(R.id.send_hotline).performClick();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Posting to the hotline costs 5 credits. Continue?",
                ((TextView) warning.findViewById(R.id.errorMessage)).getText().toString());
        warning.findViewById(R.id.tvOk).performClick();
        waitUntil("new post from the server", () -> list.getAdapter().getCount() == 4);
        assertEquals("Coffee in Vilnius?", post(list, 0));
        assertEquals("Message posted...", latestToast());
    }

    @Test
    public void withoutCreditsPostingIsHiddenAndPhonePosterGetsAnSms() {
        MainActivity main = hotline("tomas", "tomas123");
        assertEquals(View.GONE, main.findViewById(R.id.hotlineMessageContainer).getVisibility());
        Intent sms = tap(main, 0);
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("+37060000009", sms.getStringExtra("address"));
    }
}
