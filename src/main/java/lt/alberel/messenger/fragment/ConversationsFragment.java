/*
 * Shows a paged list of conversations from the server, and switches to rows from a local content
 * provider when a request reports the "load_from_database" marker. onCreateView injects the views
 * and builds the adapter, the three receivers and the scroll listener, so it must run before
 * onResume, which uses them. Each onResume resets paging, computes the time cutoff, registers the
 * receivers and requests page 1, and onPause unregisters them. Response callbacks append pages or
 * switch between online and offline mode, and a push broadcast reloads from page 1. Tapping a row
 * opens a chat for that user from whichever adapter is showing.
 */
package lt.alberel.messenger.fragment;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnItemClick;

import com.selvevik.pxm.R;

import java.util.ArrayList;
import java.util.List;

import lt.alberel.messenger.activity.ChatActivity;
import lt.alberel.messenger.adapter.ConversationsAdapter;
import lt.alberel.messenger.adapter.ConversationsCursorAdapter;
import lt.alberel.messenger.model.GetConversationsResponse;
import lt.alberel.messenger.model.GetMemberInfoResponse;
import lt.alberel.messenger.model.User;
import lt.alberel.messenger.provider.DefaultProvider;
import lt.alberel.messenger.receiver.PushReceiver;
import lt.alberel.messenger.receiver.ResponseReceiver;
import lt.alberel.messenger.utils.Callbacks;
import lt.alberel.messenger.utils.Constants;

/**
 * Implements LoaderCallbacks for loader id 0, which is started only in offline mode.
 */
public class ConversationsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    @InjectView(R.id.lvConversations)
    ListView lvConversations;
    @InjectView(R.id.progressBar)
    ProgressBar progressBar;
    @InjectView(R.id.tvTopBar_ConversationsFragment)
    TextView tvTopBar;

    ConversationsAdapter mConversationsAdapter;
    ConversationsCursorAdapter mConversationsCursorAdapter;

    /**
     * Static, so it is shared by every instance; it is true between onResume and onPause.
     */
    public static boolean fragmentActive = false;

    /**
     * The same list object backs mConversationsAdapter, so adding to it and notifying refreshes
     * the view; pages are appended in the order they arrive.
     */
    List<User> mConversations = new ArrayList<>();

    private ResponseReceiver mGetMemberInfoResponseReceiver;
    private ResponseReceiver mGetConversationReceiver;

    private PushReceiver mPushReceiver;

    /**
     * Cutoff in seconds, computed on each resume; onCreateLoader multiplies it by 1000 to compare
     * with the local TimeStamp column.
     */
    private long mSentAfter;
    /**
     * True from a "load_from_database" error until the next successful page; it picks the adapter
     * that clicks read from and blocks paging.
     */
    private boolean offline;
    private boolean isBottom;
    /**
     * 1-based page number, reset to 1 on resume and on push, and raised by one for each
     * scroll-triggered request.
     */
    private int page = 1;
    /**
     * Set when an empty page arrives, and cleared only where page returns to 1.
     */
    private boolean endOfList;

    public static ConversationsFragment newInstance() {
        ConversationsFragment fragment = new ConversationsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public ConversationsFragment() {
    }

    @Override
    public void onPause() {
        super.onPause();
        fragmentActive = false;
        mGetConversationReceiver.unregister(getActivity());
        mGetMemberInfoResponseReceiver.unregister(getActivity());
        mPushReceiver.unregister(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        fragmentActive = true;

        // Paging state and the list are cleared before page 1 is requested again, so pages already
        // shown are not added a second time.
        page = 1;
        endOfList = false;
        mConversations.clear();
        mConversationsAdapter.notifyDataSetChanged();
        // Example: with a current time of 10,000,000 seconds and a "history" value of 2,000,000,
        // the cutoff is 8,000,000.
        mSentAfter = (System.currentTimeMillis() / 1000) - preferences.getLong("history", Constants.MONTH);
        // Receivers are registered before the request is sent, so its response broadcast has a
        // listener.
        mGetConversationReceiver.register(getActivity(), "action.get_conversations");
        mGetMemberInfoResponseReceiver.register(getActivity(), "action.get_member_info");
        mPushReceiver.register(getActivity(), "action.push");
        mApiController.getConversations(page, mSentAfter);
        progressBar.setVisibility(View.VISIBLE);
        checkMemberIdFromPush();
    }

    private void checkMemberIdFromPush() {
        // A value of 0 means no member id is stored; the key is removed before the request, so one
        // stored id triggers one chat launch.
        long memberId = preferences.getLong("key_member_id", 0);
        if (memberId != 0) {
            preferences.remove("key_member_id");
            mApiController.getMemberInfo(String.valueOf(memberId));
        }
    }

    private void initializeReceivers() {
        // ===============================================
        // Get Conversations
        // ===============================================
        mConversationsAdapter = new ConversationsAdapter(getActivity(), mConversations);
        lvConversations.setAdapter(mConversationsAdapter);

        mGetConversationReceiver = new ResponseReceiver(new Callbacks.GetConversations() {
            @Override
            public void OnGetConversationsSuccess(GetConversationsResponse Response) {
                progressBar.setVisibility(View.GONE);
                // Back online, the stored rows give way to the server's list again.
                if (offline) {
                    offline = false;
                    // onLoadFinished had replaced the list's adapter with the cursor adapter, so
                    // the loader is destroyed and the server adapter is put back.
                    getLoaderManager().destroyLoader(0);
                    lvConversations.setAdapter(mConversationsAdapter);
                }
                // An empty page marks the end, and no further pages are requested on scroll until
                // the list is reloaded from page 1.
                if (Response.getMessages().size() == 0) {
                    endOfList = true;
                } else {
                    mConversations.addAll(Response.getMessages());
                    mConversationsAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void OnGetConversationsError(String ErrorMessage, boolean silent) {
                // A silent error leaves the progress bar as it was and shows no toast.
                if (!silent) progressBar.setVisibility(View.GONE);
                // "load_from_database" is a marker, not text for the user. It switches to offline
                // mode and starts loader 0 anew on the local table, with the current cutoff.
                if (ErrorMessage.equals("load_from_database")) {
                    offline = true;
                    getLoaderManager().restartLoader(0, null, ConversationsFragment.this);
                } else if (!silent) {
                    Toast.makeText(getActivity(), ErrorMessage, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // ===============================================
        // Get Member Info
        // ===============================================
        mGetMemberInfoResponseReceiver = new ResponseReceiver(new Callbacks.GetMemberInfo() {
            @Override
            public void GetMemberInfoSuccess(GetMemberInfoResponse Response) {
                User user = Response.getMember();
                // Type CHAT is set the same way before every chat launch from this screen.
                user.setFragmentType(ChatActivity.CHAT);
                startActivity(ChatActivity.newIntent(getActivity(), user));
            }

            @Override
            public void GetMemberInfoError(String ErrorMessage, boolean silent) {
                // The offline marker gets no fallback for member info and is simply not shown.
                if (!ErrorMessage.equals("load_from_database") && !silent) {
                    Toast.makeText(getActivity(), ErrorMessage, Toast.LENGTH_SHORT).show();
                }
            }
        });

        mPushReceiver = new PushReceiver(new Callbacks.Push() {
            @Override
            public void PushReceived(long msgId) {
                // Same reset as onResume, but it keeps the existing cutoff and does not show the
                // progress bar.
                page = 1;
                endOfList = false;
                mConversations.clear();
                mConversationsAdapter.notifyDataSetChanged();
                mApiController.getConversations(page, mSentAfter);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conversations, container, false);
        // Views must be injected before the initializers below, which all touch them.
        ButterKnife.inject(this, view);

        initializeStrings();
        initializeReceivers();
        initializeScrollListener();
        return view;
    }

    private void initializeStrings() {
        // If the localized strings throw, the top bar keeps the text from the layout.
        try {
            tvTopBar.setText(strings.getMenuLatestMessages());
        } catch (Exception ignored) {
        }
    }

    private void initializeScrollListener() {
        lvConversations.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The next page is requested only once scrolling stops at the bottom, while online
                // and before an empty page has arrived.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (isBottom) {
                        if (!offline) {
                            if (!endOfList) {
                                // Example: once page 1 has loaded and scrolling stops on the last
                                // row, page becomes 2 and that page is requested with the same
                                // cutoff.
                                ++page;
                                mApiController.getConversations(page, mSentAfter);
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: first 10, visible 5, total 15 gives true; an empty list (total 0) never
                // counts as the bottom.
                isBottom = (firstVisibleItem + visibleItemCount) == totalItemCount && totalItemCount != 0;
            }
        });
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String login = preferences.getString("last_logged_in_user", null);
        // Example: a cutoff of 8,000,000 seconds becomes the argument "8000000000" in
        // milliseconds.
        String sentAfterMillis = String.valueOf(mSentAfter * 1000);

        String[] arguments = new String[]{login, sentAfterMillis};
        // Selects the stored rows for the last logged-in account that are newer than the cutoff,
        // newest first.
        return new CursorLoader(getActivity(), DefaultProvider.CONVERSATIONS_URI, null, "AccountName = ? AND TimeStamp > ?", arguments, "TimeStamp DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Each finished load builds a new cursor adapter and replaces whatever adapter the list
        // was showing.
        mConversationsCursorAdapter = new ConversationsCursorAdapter(getActivity(), data);
        lvConversations.setAdapter(mConversationsCursorAdapter);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Detaches the cursor from the adapter when the loader is reset or destroyed.
        mConversationsCursorAdapter.changeCursor(null);
    }

    // ===============================================
    // Methods
    // ===============================================

    @OnItemClick(R.id.lvConversations)
    public void onContactsItemClick(int position) {
        User user = null;
        // The position indexes whichever adapter is on screen: the cursor adapter while offline,
        // otherwise the server list.
        if (offline && mConversationsCursorAdapter != null) {
            user = mConversationsCursorAdapter.getItem(position);
        } else if (mConversationsAdapter != null) {
            user = mConversationsAdapter.getItem(position);
        }

        if (user != null) {
            user.setFragmentType(ChatActivity.CHAT);
            startActivity(ChatActivity.newIntent(getActivity(), user));
        }
    }
}
