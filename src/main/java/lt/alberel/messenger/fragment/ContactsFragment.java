/*
 * Lists the user's contacts with filters for all friends, online friends and nearby people, plus a
 * name search, and can forward a message to a tapped user. Each filter or search calls
 * mApiController and shows the progress bar. The answer arrives through one of five
 * ResponseReceivers, created in onCreate, registered in onResume and unregistered in onPause. A
 * list success puts a ContactsAdapter on the list and clears offline. For all or online friends, a
 * "load_from_database" error starts a CursorLoader over stored friends, which is shown only while
 * offline is true. A row tap either sends the forwarded message or opens ChatActivity.
 */
package lt.alberel.messenger.fragment;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.selvevik.pxm.R;

import java.util.ArrayList;

import lt.alberel.messenger.activity.ChatActivity;
import lt.alberel.messenger.adapter.ContactsAdapter;
import lt.alberel.messenger.adapter.FriendsCursorAdapter;
import lt.alberel.messenger.model.GetFriendsResponse;
import lt.alberel.messenger.model.GetNearbyResponse;
import lt.alberel.messenger.model.SearchUserResponse;
import lt.alberel.messenger.model.SendMessageResponse;
import lt.alberel.messenger.model.User;
import lt.alberel.messenger.provider.DefaultProvider;
import lt.alberel.messenger.receiver.ResponseReceiver;
import lt.alberel.messenger.utils.Callbacks;

public class ContactsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Both values go into the arguments that onContactsItemClick reads. If either is non-null, a
	 * tap sends instead of opening the chat.
	 */
	public static ContactsFragment newInstance(String forwardMessageContent, String forwardMessageAttachmentUrl) {
		ContactsFragment instance = new ContactsFragment();
		Bundle b = new Bundle();
		b.putString("key_forward_msg_content", forwardMessageContent);
		b.putString("key_forward_msg_attachment", forwardMessageAttachmentUrl);
		instance.setArguments(b);
		return instance;
	}

	/**
	 * ALL and ONLINE serve as loader ids from the error callbacks; onCreateLoader picks its
	 * selection from them.
	 */
	private static final int ALL = 10;
	private static final int ONLINE = 11;
	private static final int NEARBY = 12;
	@InjectView(R.id.lvContacts)
	ListView lvContacts;
	@InjectView(R.id.btnSearch_ContactsFragment)
	Button	  btnSearch;
	@InjectView(R.id.btnCancel_ContactsFragment)
	Button	  btnCancel;
	@InjectView(R.id.etSearch_ContactsFragment)
	EditText  etSearch;
	@InjectView(R.id.btnAll)
	Button	  btnAll;
	@InjectView(R.id.btnOnline)
	Button	  btnOnline;
	@InjectView(R.id.btnNear)
	Button	  btnNearby;
	@InjectView(R.id.progressBar)
	ProgressBar progressBar;
	/**
	 * Holds the latest network result, which taps index into. It is replaced on every list or
	 * search success.
	 */
	private ContactsAdapter			mFriendsAdapter;
	private FriendsCursorAdapter	mFriendsCursorAdapter;
	private ResponseReceiver		mSearchUserResponseReceiver;
	private ResponseReceiver		mGetFriendsResponseReceiver;
	private ResponseReceiver		mGetFriendsOnlineResponseReceiver;
	private ResponseReceiver		mSendMessageResponseReceiver;
	private ResponseReceiver		mGetNearbyPeoplesReceiver;
	/**
	 * Set true by any list or search error and false by any such success. It gates onLoadFinished
	 * and chooses the adapter a tap reads.
	 */
	private boolean					offline;

	public static ContactsFragment newInstance() {
		ContactsFragment instance = new ContactsFragment();
		// An empty bundle keeps getArguments() non-null for onContactsItemClick; both forward keys
		// then read as null.
		Bundle b = new Bundle();
		instance.setArguments(b);
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Receivers must exist before onResume registers them, and are built once per fragment
		// instance.
		initializeReceivers();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_contacts, container, false);
		// Must run before initializeStrings and the watcher, which use the injected fields.
		ButterKnife.inject(this, rootView);
		initializeStrings();
		initializeSearchTextWatcher();
		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		mSearchUserResponseReceiver.unregister(getActivity());
		mGetFriendsResponseReceiver.unregister(getActivity());
		mGetFriendsOnlineResponseReceiver.unregister(getActivity());
		mSendMessageResponseReceiver.unregister(getActivity());
		mGetNearbyPeoplesReceiver.unregister(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		mSearchUserResponseReceiver.register(getActivity(), "action.search_users");
		mGetFriendsResponseReceiver.register(getActivity(), "action.get_friends");
		mGetFriendsOnlineResponseReceiver.register(getActivity(), "action.get_friends_online");
		mSendMessageResponseReceiver.register(getActivity(), "action.send_message");
		mGetNearbyPeoplesReceiver.register(getActivity(), "action.get_nearby");

		// Every resume requests the full friends list and resets the search UI, dropping an
		// earlier online, nearby or search choice.
		showAllFriends();
	}

	private void initializeStrings() {
		try{
			// Expects two labels joined by "/": "A/B" sets btnAll to A and btnOnline to B. "A/B/C"
			// or "A/" (split drops the trailing empty part, giving length 1) leaves both
			// unchanged. Any exception is swallowed, so the layout texts stay.
			String buttonPlaceholders = strings.getMenuMessengerActive();
			if(buttonPlaceholders!=null && buttonPlaceholders.contains("/")){
				String[] buttonsSplit = buttonPlaceholders.split("/");
				if(buttonsSplit.length==2){
					btnAll.setText(buttonsSplit[0]);
					btnOnline.setText(buttonsSplit[1]);
				}
			}
			etSearch.setHint(strings.getSearch());
			btnCancel.setText(strings.getBtnCancel());
		}catch (Exception e){

		}
	}

	private void initializeReceivers() {
		mGetNearbyPeoplesReceiver = new ResponseReceiver(new Callbacks.GetNearby() {
			@Override
			public void OnGetFriendsSuccess(GetNearbyResponse getNearbyResponse) {
				progressBar.setVisibility(View.GONE);
				// offline, with the stored rows shown, decides which adapter onContactsItemClick
				// reads; each success switches taps back to mFriendsAdapter.
				offline = false;
				ArrayList<User> allUsers = getNearbyResponse.getFriends();
				mFriendsAdapter = new ContactsAdapter(getActivity(), allUsers);
				// The list gets its own adapter over the same ArrayList, so tap positions still
				// match mFriendsAdapter's items.
				lvContacts.setAdapter(new ContactsAdapter(getActivity(), allUsers));
			}

			@Override
			public void OnGetFriendsError(String error, boolean silent) {
				// Nearby errors show no toast and start no stored fallback.
				if (!silent) {progressBar.setVisibility(View.GONE);}
				offline = true;
			}
		});
		mSearchUserResponseReceiver = new ResponseReceiver(new Callbacks.SearchUsers() {
			@Override
			public void OnSearchUsersSuccess(SearchUserResponse searchUserResponse) {
				progressBar.setVisibility(View.GONE);
				offline = false;
				ArrayList<User> allUsers = searchUserResponse.getUsernames();
				mFriendsAdapter = new ContactsAdapter(getActivity(), allUsers);
				lvContacts.setAdapter(mFriendsAdapter);
			}

			@Override
			public void OnSearchUsersError(String error, boolean silent) {
				if (!silent) {	progressBar.setVisibility(View.GONE);}
				offline = true;
				// Search has no stored fallback, so a "load_from_database" error just leaves the
				// current list in place.
				if (!error.equals("load_from_database") && !silent) {
					Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
				}
			}
		});
		mGetFriendsResponseReceiver = new ResponseReceiver(new Callbacks.GetFriends() {
			@Override
			public void OnGetFriendsSuccess(GetFriendsResponse getFriendsResponse) {
				progressBar.setVisibility(View.GONE);
				offline = false;
				ArrayList<User> allUsers = getFriendsResponse.getFriends();
				mFriendsAdapter = new ContactsAdapter(getActivity(), allUsers);
				lvContacts.setAdapter(new ContactsAdapter(getActivity(), allUsers));
			}

			@Override
			public void OnGetFriendsError(String error, boolean silent) {
				if (!silent) {progressBar.setVisibility(View.GONE);}
				offline = true;
				if (error.equals("load_from_database")) {
					// initLoader reuses an existing loader with this id, so a repeat fallback
					// delivers its current cursor again rather than starting a new query.
					getLoaderManager().initLoader(ALL, null, ContactsFragment.this);
				} else if (!silent) {
					Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
				}
			}
		});
		mGetFriendsOnlineResponseReceiver = new ResponseReceiver(new Callbacks.GetFriendsOnline() {

			@Override
			public void OnGetFriendsOnlineSuccess(GetFriendsResponse getFriendsResponse) {
				progressBar.setVisibility(View.GONE);
				offline = false;
				ArrayList<User> onlineUsers = getFriendsResponse.getFriends();
				mFriendsAdapter = new ContactsAdapter(getActivity(), onlineUsers);
				lvContacts.setAdapter(new ContactsAdapter(getActivity(), onlineUsers));
			}

			@Override
			public void OnGetFriendsOnlineError(String error, boolean silent) {
				if (!silent) {progressBar.setVisibility(View.GONE);}
				offline = true;
				if (error.equals("load_from_database")) {
					getLoaderManager().initLoader(ONLINE, null, ContactsFragment.this);
				} else if (!silent) {
					Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
				}
			}
		});
		mSendMessageResponseReceiver = new ResponseReceiver(new Callbacks.SendMessage() {
			@Override public void SendMessageSuccess(SendMessageResponse response) {
				progressBar.setVisibility(View.GONE);
				String successMessage;
				try{
					// Takes the fifth server text. Any failure, such as a null or short list,
					// falls back to the local resource.
					successMessage = strings.getMsgAction().get(4);
				}catch (Exception e){
					successMessage = getString(R.string.forward_msg_success);
				}
				Toast.makeText(getActivity(), successMessage, Toast.LENGTH_SHORT).show();
				// After a successful forward the fragment leaves the back stack.
				getActivity().getFragmentManager().popBackStack();
			}
			@Override public void SendMessageError(String error, boolean isMembershipRequired, boolean silent) {
				if (!silent) {progressBar.setVisibility(View.GONE);}
				if (!error.equals("load_from_database") && !silent) {
					if (!isMembershipRequired) {
						Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
					} else {
						MembershipDialogFragment membershipDialogFragment = MembershipDialogFragment.newInstance(error);
						membershipDialogFragment.show(getFragmentManager(), "");
					}
				}
				// The fragment is popped on every send error, including silent and
				// "load_from_database" ones.
				getActivity().getFragmentManager().popBackStack();
			}
		});
	}

	private void initializeSearchTextWatcher() {
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable editable) {
				// Searches start at two characters, and each further keystroke sends another
				// request. Shortening the text below two leaves the last results. The setText("")
				// in showAllFriends reaches here with length 0 and searches nothing.
				if (editable.length() >= 2) {
					mApiController.searchUserByName(editable.toString());
					progressBar.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		String lastLoggedInAccount = preferences.getString("last_logged_in_user", null);
		String selection = "AccountName = ?";
		String[] selectionArgs = new String[]{lastLoggedInAccount};

		if (id == ONLINE) {
			// ONLINE keeps rows where IsOnline or IsWap is "1". Any other id, ALL included,
			// filters only by the stored account name.
			selection = "AccountName = ? AND (IsOnline = ? OR IsWap = ?)";
			selectionArgs = new String[]{lastLoggedInAccount, "1", "1"};
		}

		return new CursorLoader(getActivity(), DefaultProvider.FRIENDS_URI, null, selection, selectionArgs, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
		// The list switches to cursor rows whenever a loader delivers while offline, replacing any
		// network list shown before. Back online, a later change of the table keeps the server's list.
		if (!offline) {
			return;
		}
		mFriendsCursorAdapter = new FriendsCursorAdapter(getActivity(), cursor);
		lvContacts.setAdapter(mFriendsCursorAdapter);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> cursorLoader) {
		// Detaches the cursor so the adapter no longer reads data the loader is releasing.
		mFriendsCursorAdapter.changeCursor(null);
	}

	@SuppressWarnings("unused")
	@OnClick(R.id.btnSearch_ContactsFragment)
	public void onSearchClick() {
		// Search mode hides the filter buttons; Cancel restores them through showAllFriends.
		etSearch.setVisibility(View.VISIBLE);
		btnAll.setVisibility(View.GONE);
		btnOnline.setVisibility(View.GONE);
		btnSearch.setVisibility(View.GONE);
		btnNearby.setVisibility(View.GONE);
		btnCancel.setVisibility(View.VISIBLE);
	}

	@SuppressWarnings("unused")
	@OnClick(R.id.btnCancel_ContactsFragment)
	public void onCancelClick() {
		showAllFriends();
	}

	@SuppressWarnings("unused")
	@OnClick(R.id.btnAll)
	public void onAllButtonClick() {
		showAllFriends();
	}

	@SuppressWarnings("unused")
	@OnClick(R.id.btnOnline)
	public void onOnlineButtonClick() {
		showOnlineFriends();
	}

	@SuppressWarnings("unused")
	@OnClick(R.id.btnNear)
	public void onNearbyButtonClick() {
		showNearbyPeoples();
	}

	private void showAllFriends() {
		// Also leaves search mode: it hides the box, clears its text and shows the filter buttons
		// again.
		mApiController.getFriends();
		btnAll.setActivated(true);
		btnOnline.setActivated(false);
		btnNearby.setActivated(false);
		etSearch.setVisibility(View.GONE);
		btnAll.setVisibility(View.VISIBLE);
		btnOnline.setVisibility(View.VISIBLE);
		btnSearch.setVisibility(View.VISIBLE);
		btnNearby.setVisibility(View.VISIBLE);
		btnCancel.setVisibility(View.GONE);
		etSearch.setText("");
		progressBar.setVisibility(View.VISIBLE);
	}

	private void showOnlineFriends() {
		// Online and nearby leave search visibility untouched, since their buttons are only
		// visible outside search mode.
		mApiController.getFriendsOnline();
		btnAll.setActivated(false);
		btnOnline.setActivated(true);
		btnNearby.setActivated(false);
		progressBar.setVisibility(View.VISIBLE);
	}

	private void showNearbyPeoples() {
		mApiController.getNearbyPeoples();
		btnAll.setActivated(false);
		btnOnline.setActivated(false);
		btnNearby.setActivated(true);
		progressBar.setVisibility(View.VISIBLE);
	}

	@SuppressWarnings("unused")
	@OnItemClick(R.id.lvContacts)
	public void onContactsItemClick(int position) {
		User user = null;
		// Forwarding applies only to the network list. While offline with the stored rows shown, a
		// tap opens the chat even when forward extras are set.
		if (offline && lvContacts.getAdapter() == mFriendsCursorAdapter) {
			// The stored-row adapter is used only while it is actually on the list, so positions
			// refer to cursor rows.
			user = mFriendsCursorAdapter.getItem(position);
		} else if (mFriendsAdapter != null) {
			// Positions index mFriendsAdapter's list, the same list the on-screen adapter wraps.
			user = mFriendsAdapter.getItem(position);
			String msgContent = getArguments().getString("key_forward_msg_content");
			String msgAttachment = getArguments().getString("key_forward_msg_attachment", null);
			// When opened for forwarding, send the message instead of opening the chat
			if (msgContent != null || msgAttachment != null) {
				progressBar.setVisibility(View.VISIBLE);
				// The chat is not opened; the result comes back through
				// mSendMessageResponseReceiver, which pops this fragment.
				mApiController.sendMessage(user.getLogin(), msgContent, msgAttachment, null, null);
				return;
			}
		}

		// user stays null when no network list has arrived yet and stored rows are not shown, so
		// the tap does nothing.
		if(user != null) {
			user.setFragmentType(ChatActivity.PROFILE);
			startActivity(ChatActivity.newIntent(getActivity(), user));
		}
	}
}
