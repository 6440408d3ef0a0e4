/*
 * Opens either a chat or a profile for a user passed in the launching intent, choosing the
 * fragment from the user's fragment type.
 */
package lt.alberel.messenger.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selvevik.pxm.R;

import lt.alberel.messenger.fragment.ChatFragment;
import lt.alberel.messenger.fragment.ProfileFragment;
import lt.alberel.messenger.model.User;

public class ChatActivity extends BaseActivity {
	public static final int CHAT = 0;
	public static final int PROFILE = 1;

	public static Intent newIntent(Context context, User user, int... flags) {
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("key_user", user);

		// Each extra flag is OR-ed into the intent's flags.
		for (int flag : flags) {
			intent.addFlags(flag);
		}

		return intent;
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);

		// Only on first creation; after recreation the restored fragment stays in place.
		if (savedInstanceState == null && getIntent().getExtras() != null && getIntent().getExtras()
				.containsKey("key_user")) {
			User user = (User) getIntent().getExtras().getSerializable("key_user");
			// Type 1 shows the profile; any other value, including CHAT (0), shows the chat.
			if (user.getFragmentType() == PROFILE) {
				switchContent(ProfileFragment.newInstance(user, PROFILE));
			}
			else {
				switchContent(ChatFragment.newInstance(user));
			}
		}
	}
}
