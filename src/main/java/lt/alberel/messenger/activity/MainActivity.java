/*
 * Main screen with four bottom tabs (chats, contacts, hotline and settings), each swapping its
 * fragment into the content frame and highlighting only its own tab. onCreate loads cached UI
 * strings, binds the views, starts the registration service, opens the chat tab on a fresh start
 * and asks for storage or location permission. A back stack listener keeps the tab highlight in
 * line with whichever fragment the frame holds.
 */
package lt.alberel.messenger.activity;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.selvevik.pxm.R;

import lt.alberel.messenger.fragment.ContactsFragment;
import lt.alberel.messenger.fragment.ConversationsFragment;
import lt.alberel.messenger.fragment.HotlineFragment;
import lt.alberel.messenger.fragment.SettingsFragment;
import lt.alberel.messenger.model.Strings;
import lt.alberel.messenger.service.RegistrationIntentService;

public class MainActivity extends BaseActivity {
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	@InjectView(R.id.llChatTab_MainActivity) LinearLayout llChatTab;
	@InjectView(R.id.tvChat_MainActivity) TextView tvChat;

	@InjectView(R.id.llContactsTab_MainActivity) LinearLayout llContactsTab;
	@InjectView(R.id.tvContacts_MainActivity) TextView tvContacts;

	@InjectView(R.id.llSettingsTab_MainActivity) LinearLayout llSettingsTab;
	@InjectView(R.id.tvSettings_MainActivity) TextView tvSettings;

	@InjectView(R.id.llHotline) LinearLayout llHotline;
	@InjectView(R.id.tvHotline) TextView tvHotline;

	/**
	 * Menu labels read from preferences in onCreate; used only by initializeStrings.
	 */
	private Strings strings;

	/**
	 * Each flag is OR-ed into the intent, so callers can pass none or several.
	 */
	public static Intent newIntent(Context context, int... flags) {
		Intent intent = new Intent(context, MainActivity.class);
		for (int flag : flags) {
			intent.addFlags(flag);
		}

		return intent;
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be read before initializeStrings below, which sets the tab labels from it.
		strings = preferences.getObject("strings", Strings.class);
		setContentView(R.layout.activity_main);
		// Needs the layout set just above; the tab fields are null until this binds them.
		ButterKnife.inject(this);
		ButterKnife.setDebug(true);
		initializeStrings();
		// This listener is added on top of the one BaseActivity.onCreate already registered, so
		// both run on each back stack change.
		setBackStackListener();

		// Started on every creation, including recreation of the activity.
		startService(RegistrationIntentService.newIntent(this));
		// A restored activity keeps its restored fragment, so the chat tab is only forced on first
		// launch.
		if (savedInstanceState == null) {
			showChatTab();
		}

		checkExtrasForMemberIdFromPush();

		// Only one permission is asked per launch: storage first, and location only once storage
		// is already granted; both use request code 1212.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, 1212);
		}
		else {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
					!= PackageManager.PERMISSION_GRANTED) {

				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_COARSE_LOCATION }, 1212);
			}
		}
	}

	private void checkExtrasForMemberIdFromPush() {
	}

	/**
	 * Each show method replaces the content fragment and activates exactly one of the four tab
	 * containers.
	 */
	private void showChatTab() {
		switchContent(ConversationsFragment.newInstance());
		llChatTab.setActivated(true);
		llContactsTab.setActivated(false);
		llHotline.setActivated(false);
		llSettingsTab.setActivated(false);
	}

	private void showContactsTab() {
		switchContent(ContactsFragment.newInstance());
		llChatTab.setActivated(false);
		llContactsTab.setActivated(true);
		llHotline.setActivated(false);
		llSettingsTab.setActivated(false);
	}

	private void showHotlineTab() {
		switchContent(HotlineFragment.newInstance());
		llChatTab.setActivated(false);
		llContactsTab.setActivated(false);
		llHotline.setActivated(true);
		llSettingsTab.setActivated(false);
	}

	private void showSettingsTab() {
		switchContent(SettingsFragment.newInstance());
		llChatTab.setActivated(false);
		llContactsTab.setActivated(false);
		llHotline.setActivated(false);
		llSettingsTab.setActivated(true);
	}

	private void setBackStackListener() {
		getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			public void onBackStackChanged() {
				// Reads the fragment now in the frame rather than tracking clicks, so highlights
				// follow back navigation too; an unknown fragment leaves them unchanged.
				Fragment fragment = getFragmentManager().findFragmentById(R.id.content_frame);
				if (fragment instanceof ConversationsFragment) {
					llChatTab.setActivated(true);
					llContactsTab.setActivated(false);
					llSettingsTab.setActivated(false);
					llHotline.setActivated(false);
				} else if (fragment instanceof ContactsFragment) {
					llChatTab.setActivated(false);
					llContactsTab.setActivated(true);
					llSettingsTab.setActivated(false);
					llHotline.setActivated(false);
				} else if (fragment instanceof HotlineFragment) {
					llChatTab.setActivated(false);
					llContactsTab.setActivated(false);
					llSettingsTab.setActivated(false);
					llHotline.setActivated(true);
				} else if (fragment instanceof SettingsFragment) {
					llChatTab.setActivated(false);
					llContactsTab.setActivated(false);
					llSettingsTab.setActivated(true);
					llHotline.setActivated(false);
				}
			}
		});
	}

	/**
	 * Any failure, for instance strings being null, is swallowed and the labels keep their layout
	 * text.
	 */
	private void initializeStrings() {
		try {
			tvChat.setText(strings.getMenuLatestMessages());
			tvContacts.setText(strings.getMenuFriendsList());
			tvSettings.setText(strings.getMenuSettings());
		}
		catch (Exception ex) {

		}
	}

	/**
	 * Click handlers are wired by the generated view injector; each just shows its tab.
	 */
	@OnClick(R.id.llChatTab_MainActivity) public void onChatTabClick() {
		showChatTab();
	}

	@OnClick(R.id.llContactsTab_MainActivity) public void onContactsTabClick() {
		showContactsTab();
	}

	@OnClick(R.id.llSettingsTab_MainActivity) public void onSettingsTabClick() {
		showSettingsTab();
	}

	@OnClick(R.id.llHotline) public void onHotlineTabClick() {
		showHotlineTab();
	}

	@Override protected void onResume() {
		super.onResume();
	}

	@Override protected void onPause() {
		super.onPause();
	}
}
