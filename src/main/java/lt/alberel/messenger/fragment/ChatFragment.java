/*
 * Chat screen for one member: it loads pages of messages from the API into a list adapter and
 * keeps the list current with a periodic refresh plus push-triggered fetches. It handles each API
 * result through broadcast receivers that are registered in onResume and unregistered in onPause.
 * When the API reports that data must come from the database, it switches to a cursor loader over
 * the local messages provider and marks itself offline, which stops paging. The user can send
 * text, attach a file (upload first, then send an attachment message), open a smiley popup, and
 * long-press a message to copy, delete, forward or mark it read.
 */
package lt.alberel.messenger.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.LoaderManager;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.ipaulpro.afilechooser.utils.FileUtils;
import com.selvevik.pxm.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import lt.alberel.messenger.AlberelApplication;
import lt.alberel.messenger.activity.BaseActivity;
import lt.alberel.messenger.adapter.ChatAdapter;
import lt.alberel.messenger.adapter.ChatCursorAdapter;
import lt.alberel.messenger.model.BasicResponse;
import lt.alberel.messenger.model.FileUploadResponse;
import lt.alberel.messenger.model.GetMessageResponse;
import lt.alberel.messenger.model.GetMessagesResponse;
import lt.alberel.messenger.model.LoginResponse;
import lt.alberel.messenger.model.MarkReadMessageResponse;
import lt.alberel.messenger.model.SendMessageResponse;
import lt.alberel.messenger.model.User;
import lt.alberel.messenger.provider.DefaultProvider;
import lt.alberel.messenger.receiver.PushReceiver;
import lt.alberel.messenger.receiver.ResponseReceiver;
import lt.alberel.messenger.service.AlberelGcmListenerService;
import lt.alberel.messenger.utils.Callbacks;
import lt.alberel.messenger.utils.ChatUpdater;
import lt.alberel.messenger.utils.Constants;
import lt.alberel.messenger.utils.Logger;
import lt.alberel.messenger.utils.SharedPreffs;
import lt.alberel.messenger.widget.SmilePopup;
import lt.alberel.messenger.widget.SmiledEditText;

import me.leolin.shortcutbadger.ShortcutBadger;

public class ChatFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, Callbacks.SmiledTextViewLongClick, Callbacks.AvatarViewClick {

    /**
     * Static member id of the chat currently on screen. initializeUI sets it from the chosen user,
     * and it is -1 while the fragment is paused.
     */
    public static long currMemberId;

    @InjectView(R.id.lvMessages)
    ListView lvMessages;

    @InjectView(R.id.tvName_ChatFragment)
    TextView tvName;

    @InjectView(R.id.tvActive_ChatFragment)
    TextView tvActive;

    @InjectView(R.id.etMessage_ChatFragment)
    SmiledEditText etMessage;

    @InjectView(R.id.progressBar)
    ProgressBar progressBar;

    @InjectView(R.id.rlParent_ChatFragment)
    RelativeLayout rlParent;

    @InjectView(R.id.rlSendMessage_ChatFragment)
    RelativeLayout rlSendMessage;

    @InjectView(R.id.ibtnSmile_ChatFragment)
    ImageButton ibtnSmile;

    @InjectView(R.id.rlTopBar_ChatFragment)
    RelativeLayout rlTopBar;

    /**
     * Chat partner, read from the fragment arguments under key_user in initializeUI. Most API
     * calls here dereference it, so they run only after initializeUI.
     */
    private User mCurrentMember;

    private ChatUpdater mChatUpdater;

    private ChatAdapter mChatAdapter;
    /**
     * Backing list for mChatAdapter. It is cleared and reused when the chat reloads, and the
     * reply, hash and mark-read code read it directly.
     */
    private List<User> mMessages = new ArrayList<>();

    /**
     * isTop is updated on every scroll, endOfList is set after an empty page, and offline is set
     * once the local loader takes over. Together they decide whether the next page is requested.
     */
    private boolean isTop;
    private boolean endOfList;
    private boolean offline;

    /**
     * One-based page number of history requested from the API. It resets to 1 on reload and goes
     * up by one each time the list settles at the top.
     */
    private int page;

    /**
     * Display height minus the status bar, computed in initializeUI and used to place the smiley
     * popup.
     */
    private int mScreenHeight;

    private PushReceiver mPushReceiver;
    private ResponseReceiver mGetMessagesResponseReceiver;
    private ResponseReceiver mSendMessageResponseReceiver;
    private ResponseReceiver mFileUploadResponseReceiver;
    private ResponseReceiver mGetMessageResponseReceiver;
    private ResponseReceiver mRefreshMessagesResponseReceiver;
    private ResponseReceiver mDeleteMessagesResponseReceiver;
    private ResponseReceiver mMarkReadMessagesResponseReceiver;
    private ChatCursorAdapter mChatCursorAdapter;
    private SmilePopup mSmilesPopup;
    /**
     * True from onCreateView until the next initializeUI, so the chat reloads only once per new
     * view and not on every resume.
     */
    private boolean mOnCreateView;
    /**
     * Unix time in seconds. Only messages sent after it are requested from the API or read from
     * the local store.
     */
    private long mSentAfter;
    /**
     * mMsgIdToDelete and mMsgIdToMarkRead hold the id between request and response, because the
     * handlers read these fields and not the response. A later request overwrites the earlier id.
     */
    private Long mMsgIdToDelete;
    private Long mMsgIdToMarkRead;
    private ConnectivityManager mConnectivityManager;

    /**
     * Stores the user as a serializable argument so it survives fragment recreation; initializeUI
     * reads it back.
     */
    public static ChatFragment newInstance(User user) {
        ChatFragment chatFragment = new ChatFragment();
        Bundle args = new Bundle();
        args.putSerializable("key_user", user);
        chatFragment.setArguments(args);
        return chatFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receivers are built once here but are registered only between onResume and onPause.
        initializeReceivers();
        mConnectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_chat, container, false);
        ButterKnife.inject(this, rootView);

        initializeScrollListener();

        mOnCreateView = true;

        return rootView;
    }


    @Override
    public void onPause() {
        // -1 marks that no chat is in the foreground; initializeUI restores the id on the next
        // resume.
        currMemberId = -1;

        // Each unregister here pairs with a register call in onResume.
        mGetMessagesResponseReceiver.unregister(getActivity());
        mSendMessageResponseReceiver.unregister(getActivity());
        mFileUploadResponseReceiver.unregister(getActivity());
        mGetMessageResponseReceiver.unregister(getActivity());
        mRefreshMessagesResponseReceiver.unregister(getActivity());
        mDeleteMessagesResponseReceiver.unregister(getActivity());
        mMarkReadMessagesResponseReceiver.unregister(getActivity());
        mPushReceiver.unregister(getActivity());
        // Stopped here because onResume builds a new ChatUpdater each time.
        mChatUpdater.stopUpdates();

        hideSoftKeyboard();

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // default history window: 31 days in seconds
        mSentAfter = System.currentTimeMillis() / 1000 - preferences.getLong("history", Constants.MONTH);

        // Each receiver listens for one action name, and results broadcast while paused are not
        // received here.
        mGetMessagesResponseReceiver.register(getActivity(), "action.get_messages");
        mSendMessageResponseReceiver.register(getActivity(), "action.send_message");
        mFileUploadResponseReceiver.register(getActivity(), "action.file_upload");
        mGetMessageResponseReceiver.register(getActivity(), "action.get_message");
        mRefreshMessagesResponseReceiver.register(getActivity(), "action.refreh_messages");
        mDeleteMessagesResponseReceiver.register(getActivity(), "action.delete_messages");
        mMarkReadMessagesResponseReceiver.register(getActivity(), "action.mark_read_message");
        mPushReceiver.register(getActivity(), "action.push");

        // Runs after registration so the getMessages request issued in initializeUI already has a
        // receiver waiting.
        initializeUI();

        mChatUpdater = new ChatUpdater(getActivity(), new Runnable() {
            @Override
            public void run() {
                // The refresh asks only for messages newer than the adapter's last id. -1 means
                // the adapter has none yet, so nothing is requested until the first page arrives.
                if (mChatAdapter != null) {
                    long id = mChatAdapter.getLastMessageId();
                    if (id != -1)
                        mApiController.refreshMessages(String.valueOf(mCurrentMember.getMemberId()), mSentAfter, id);
                }
            }
        });
        mChatUpdater.startUpdates();


        // If the push service has recorded new messages from this member, all notifications are
        // cleared and its new-message record is reset, since this chat is now open.
        if (mCurrentMember != null && AlberelGcmListenerService.isNewMessagesFromContainsId(mCurrentMember.getMemberId())) {
            NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
            AlberelGcmListenerService.resetNewMessages();
        }
    }


    /**
     * Original file name of a pending upload. It is set after uploadFile is called and cleared
     * when a send succeeds or fails; while it is null, upload results are ignored.
     */
    private String mRealFilenameForUpload = null;


    private void initializeReceivers() {
        mGetMessagesResponseReceiver = new ResponseReceiver(new Callbacks.GetMessages() {
            @Override
            public void GetMessagesSuccess(GetMessagesResponse response) {

                List<User> newItems = response.getMessages();
                progressBar.setVisibility(View.GONE);

                int index = lvMessages.getFirstVisiblePosition();
                int count = mChatAdapter.getCount();
                View v = lvMessages.getChildAt(lvMessages.getHeaderViewsCount());
                int top = v != null ? v.getTop() : 0;

                // History fetched by page is marked read locally before it reaches the adapter.
                for (User item : newItems)
                    item.setIsRead(1);

                mChatAdapter.addItems(newItems);
                // Only the first page jumps to the last row; later pages are fetched from the top
                // of the list, so the position is left alone.
                if (page == 1 && mChatAdapter.getCount() > 0)
                    lvMessages.setSelection(mChatAdapter.getCount() - 1);


                // An empty page stops further paging in the scroll listener.
                if (newItems.size() == 0)
                    endOfList = true;

            }


            @Override
            public void GetMessagesError(String message, boolean silent) {
                // This marker means data must come from the local database. If a user was saved at
                // last login, the cursor loader starts and paging is turned off.
                if (message.equals("load_from_database")) {
                    if (preferences.getObject("last_login_response", LoginResponse.class).getUser() != null) {
                        getLoaderManager().initLoader(0, null, ChatFragment.this);
                        offline = true;
                    }
                } else {
                    if (!silent)
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
                if (!silent)
                    progressBar.setVisibility(View.GONE);

            }
        });

        mSendMessageResponseReceiver = new ResponseReceiver(new Callbacks.SendMessage() {
            @Override
            public void SendMessageSuccess(SendMessageResponse response) {
                progressBar.setVisibility(View.GONE);
                mRealFilenameForUpload = null;
                mChatAdapter.addNewItem(response.getMessage());
                lvMessages.setSelection(mMessages.size() - 1);
            }


            @Override
            public void SendMessageError(String errorMsg, boolean isMembership, boolean silent) {
                if (!silent)
                    progressBar.setVisibility(View.GONE);

                mRealFilenameForUpload = null;

                // Nothing more is shown for the database marker or for silent errors. A membership
                // error opens a dialog instead of a toast.
                if (errorMsg.equals("load_from_database") || silent)
                    return;

                if (!isMembership)
                    Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                else {
                    MembershipDialogFragment.newInstance(errorMsg).show(getFragmentManager(), "");
                }
            }
        });

        mFileUploadResponseReceiver = new ResponseReceiver(new Callbacks.FileUpload() {
            @Override
            public void FileUploadSuccess(FileUploadResponse item) {
                Logger.e("FileUploadSuccess");
                String filename = item.getFilename();
                // The upload result becomes an Attach message whose attachment is the server file
                // name and the original name joined by a bar, e.g. abc123.jpg|photo.jpg.
                if (mRealFilenameForUpload != null) {
                    mApiController.sendMessage(mCurrentMember.getLogin(), "Attach", filename + "|" + mRealFilenameForUpload, getReplyMessageId(), getHashId());
                }
            }

            @Override
            public void FileUploadError(String error) {
                Logger.e("FileUploadError " + error);
            }
        });

        mPushReceiver = new PushReceiver(new Callbacks.Push() {
            @Override
            public void PushReceived(long msgId) {
                // A push carries only a message id, so the full message is fetched and arrives in
                // GetMessageSuccess.
                mApiController.getMessage(msgId);
            }
        });

        mGetMessageResponseReceiver = new ResponseReceiver(new Callbacks.GetMessage() {
            @Override
            public void GetMessageSuccess(GetMessageResponse response) {
                if (mChatAdapter != null) {
                    // Skips messages already shown, such as one a refresh has already inserted.
                    if (!mChatAdapter.hasMessageWithId(response.getMessage().getMessageId())) {
                        mChatAdapter.addNewItem(response.getMessage());
                        lvMessages.setSelection(mMessages.size() - 1);
                        // The id is saved before the request so the mark-read response can find
                        // this message.
                        mMsgIdToMarkRead = response.getMessage().getMessageId();
                        mApiController.markReadMessage(response.getMessage());
                        if (preferences.getBoolean("sound", true)) {
                            audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
                        }
                    }
                }
            }

            @Override
            public void GetMessageError(String message, boolean silent) {
                if (!message.equals("load_from_database")) {
                    if (!silent)
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }

            }
        });

        mRefreshMessagesResponseReceiver = new ResponseReceiver(new Callbacks.RefreshMessages() {
            @Override
            public void RefreshMessageSuccess(GetMessagesResponse response) {
                Logger.d("Refreshing chat");
                // The list scrolls and the sound plays only when the adapter reports that it
                // inserted something.
                if (mChatAdapter.insertNewMessages(response.getMessages())) {
                    lvMessages.setSelection(mMessages.size() - 1);
                    if (preferences.getBoolean("sound", true)) {
                        audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
                    }
                }
            }

            @Override
            public void RefreshMessagesError(String message, boolean silent) {
                if (!message.equals("load_from_database")) {
                    if (!silent)
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
            }
        });

        mDeleteMessagesResponseReceiver = new ResponseReceiver(new Callbacks.DeleteMessages() {

            @Override
            public void deleteMessagesSuccess(BasicResponse response) {
                progressBar.setVisibility(View.GONE);
                // Removes the row whose id was stored when delete was chosen in the options
                // dialog.
                if (mChatAdapter != null)
                    mChatAdapter.removeItem(mMsgIdToDelete);
            }

            @Override
            public void deleteMessageError(String errorMsg, boolean silent) {
                if (!silent)
                    progressBar.setVisibility(View.GONE);
                if (!silent)
                    Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
            }
        });

        mMarkReadMessagesResponseReceiver = new ResponseReceiver(new Callbacks.MarkReadMessage() {
            @Override
            public void markReadMessageMessageSuccess(MarkReadMessageResponse response) {
                progressBar.setVisibility(View.GONE);
                Logger.e("[ChatFragment] mark read messages");
                // The message must still be in the adapter; otherwise the unread count and badge
                // stay as they are.
                if (mChatAdapter != null && mChatAdapter.getIndexByMsgId(mMsgIdToMarkRead) != -1) {
                    mMessages.get(mChatAdapter.getIndexByMsgId(mMsgIdToMarkRead)).setIsRead(1);
                    mChatAdapter.notifyDataSetChanged();
                    // Each confirmed read lowers the app's unread count by one. For example, 3
                    // becomes 2 and the badge shows 2, while 1 becomes 0, the badge is removed and
                    // 0 is saved.
                    AlberelApplication.UNREAD_MESSAGES--;
                    if (AlberelApplication.UNREAD_MESSAGES > 0) {
                        ShortcutBadger.applyCount(AlberelApplication.getContext(), AlberelApplication.UNREAD_MESSAGES);
                        SharedPreffs.saveBadge(AlberelApplication.getContext(), AlberelApplication.UNREAD_MESSAGES);
                    } else {
                        ShortcutBadger.removeCount(AlberelApplication.getContext());
                        SharedPreffs.saveBadge(AlberelApplication.getContext(), 0);
                    }
                }
            }

            @Override
            public void markReadMessageMessageError(String errorMsg, boolean silent) {
                if (!silent)
                    progressBar.setVisibility(View.GONE);
                if (!silent)
                    Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Runs when the API signals database mode. The periodic refresh is stopped because the
        // list now comes from the local store.
        String login = preferences.getString("last_logged_in_user", null);
        User myUser = preferences.getObject("last_login_response", LoginResponse.class).getUser();

        if (mChatUpdater != null)
            mChatUpdater.stopUpdates();

        // AND binds tighter than OR, so this matches two groups for the same account and newer
        // than the cutoff: rows with Member_ID equal to the partner and Target_ID equal to the
        // user, or the reverse.
        String selection = "AccountName = ? AND "
                + "Member_ID = ? AND "
                + "Target_ID = ? AND "
                + "TimeStamp > ? OR "
                + "AccountName = ? AND "
                + "Member_ID = ? AND "
                + "Target_ID = ? AND "
                + "TimeStamp > ?";

        // The cutoff is held in seconds and multiplied by 1000 here, so TimeStamp is compared in
        // milliseconds; e.g. 1,697,321,600 becomes 1,697,321,600,000.
        String[] selectionArgs = {login, String.valueOf(mCurrentMember.getMemberId()), String.valueOf(myUser.getMemberId()), String.valueOf(mSentAfter * 1000),
                login, String.valueOf(myUser.getMemberId()), String.valueOf(mCurrentMember.getMemberId()), String.valueOf(mSentAfter * 1000)};

        return new CursorLoader(getActivity(), DefaultProvider.MESSAGES_URI, null, selection, selectionArgs, "TimeStamp ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The cursor adapter replaces the list adapter set in initializeUI, so from here on the
        // list shows stored rows and not mMessages.
        mChatCursorAdapter = new ChatCursorAdapter(getActivity(), cursor, mCurrentMember.getMemberId(), this, this);
        lvMessages.setAdapter(mChatCursorAdapter);

        if (cursor.getCount() > 0)
            lvMessages.setSelection(cursor.getCount() - 1);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // changeCursor closes the previous cursor, so the adapter holds no rows afterwards.
        mChatCursorAdapter.changeCursor(null);
    }


    private void initializeScrollListener() {
        lvMessages.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging starts when a scroll settles with the first row visible, while online and
                // before an empty page has arrived. A scroll that settles anywhere else just hides
                // the keyboard and the smiley popup.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isTop && !offline && !endOfList) {
                    page++;
                    mApiController.getMessages(String.valueOf(mCurrentMember.getMemberId()), mSentAfter, page);
                    progressBar.setVisibility(View.VISIBLE);
                } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    hideSoftKeyboard();
                    hideSmilePopup();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // An empty list never counts as being at the top, so no page is requested before
                // items exist.
                isTop = firstVisibleItem == 0 && totalItemCount != 0;
            }
        });

        etMessage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus closes the smiley popup, which is tied to this field.
                if (!hasFocus) {
                    hideSmilePopup();
                }
            }
        });

    }

    private void initializeUI() {

        Bundle args = getArguments();

        // Reloads only for a freshly created view. A plain resume of the same view keeps its list
        // and only restores the static id cleared in onPause.
        if (args != null && mOnCreateView) {
            mCurrentMember = (User) args.getSerializable("key_user");
            currMemberId = mCurrentMember.getMemberId();
            mMessages.clear();
            page = 1;

            // A new adapter over the cleared list drops anything left over from a previous view.
            mChatAdapter = new ChatAdapter(getActivity(), mMessages, mCurrentMember.getMemberId(), this, this);
            lvMessages.setAdapter(mChatAdapter);

            mApiController.getMessages(String.valueOf(mCurrentMember.getMemberId()), mSentAfter, page);

            tvName.setText(mCurrentMember.getLogin());
            try {
                // A failure while reading the status strings leaves the label as it was.
                tvActive.setText(mCurrentMember.getIsOnline() == 1 ? strings.getUserIsOnline() : strings.getUserIsOffline());
            } catch (Exception e) {
            }

            progressBar.setVisibility(View.VISIBLE);
            lvMessages.setSelection(mMessages.size() - 1);

            mOnCreateView = false;
        } else if (mCurrentMember != null && currMemberId <= 0) {
            currMemberId = mCurrentMember.getMemberId();
        }

        // A fresh popup is made on every initializeUI, bound to the current message field.
        mSmilesPopup = new SmilePopup(getActivity(), etMessage);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        mScreenHeight = displayMetrics.heightPixels;

        // The status bar height comes from the system dimension resource when it exists; otherwise
        // zero is subtracted.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        mScreenHeight -= statusBarHeight;
    }


    /**
     * Click actions
     */
    @OnClick(R.id.llToBar_ChatFragment)
    public void onNameClick() {
        ((BaseActivity) getActivity()).switchContent(ProfileFragment.newInstance(mCurrentMember, ProfileFragment.FROM_CHAT));
    }

    @OnClick(R.id.ibtnSmile_ChatFragment)
    public void onSmilesViewShowClick() {
        hideSoftKeyboard();
        if (mSmilesPopup != null) {
            if (mSmilesPopup.isShowing())
                mSmilesPopup.dismiss();
            else {
                // A new popup is built before each show.
                mSmilesPopup = new SmilePopup(getActivity(), etMessage);
                // The vertical offset is half the height left after the top bar, the popup and the
                // send bar; e.g. (1800 − 150 − 600 − 150) / 2 = 450 pixels.
                int y = (mScreenHeight - rlTopBar.getHeight() - mSmilesPopup.getHeight() - rlSendMessage.getHeight()) / 2;
                mSmilesPopup.showAtLocation(rlParent.getRootView(), Gravity.END, ibtnSmile.getWidth(), y);
            }
        }
    }

    @OnClick(R.id.etMessage_ChatFragment)
    public void onMessageEditTextClick() {
        hideSmilePopup();
    }

    @OnClick(R.id.ibtnSend_ChatFragment)
    public void sendMessage() {
        // The raw text is sent with reply and hash values taken from the first message in the
        // list. The box is cleared right after the request, without waiting for the response.
        mApiController.sendMessage(mCurrentMember.getLogin(), etMessage.getRawMessage(), null, getReplyMessageId(), getHashId());
        etMessage.setText("");
    }

    @Nullable
    private String getReplyMessageId() {
        // Returns the first list message's id only when that message came from the chat partner.
        // It returns null for an empty list or when the message came from anyone else.
        if (mMessages != null && mMessages.size() != 0) {
            User message = mMessages.get(0);
            return message.getMemberId() == mCurrentMember.getMemberId() ? "" + message.getMessageId() : null;
        } else
            return null;
    }

    @Nullable
    private String getHashId() {
        // Hash of the first list message, or null when the list is empty.
        if (mMessages != null && mMessages.size() != 0)
            return mMessages.get(0).getHashId();
        else
            return null;
    }

    @Inject
    InputMethodManager imm;

    private void hideSoftKeyboard() {
        if (etMessage != null)
            imm.hideSoftInputFromWindow(etMessage.getWindowToken(), 0);
    }

    private void showSoftKeyboard() {
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    private void hideSmilePopup() {
        if (mSmilesPopup != null)
            mSmilesPopup.dismiss();
    }

    private void openMsgOptionsDialog(final String stContent, final String stAttachment, final Long msgId, int type, final int senderId) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.msg_options_dialog);
        // Labels come from indices 0 to 3 of the action strings, in the order copy, remove,
        // forward, seen. Any failure keeps the layout's own text.
        try {
            ((TextView) dialog.findViewById(R.id.mopd_tv_copy)).setText(strings.getMsgAction().get(0));
            ((TextView) dialog.findViewById(R.id.mopd_tv_remove)).setText(strings.getMsgAction().get(1));
            ((TextView) dialog.findViewById(R.id.mopd_tv_forward)).setText(strings.getMsgAction().get(2));
            ((TextView) dialog.findViewById(R.id.mopd_tv_seen)).setText(strings.getMsgAction().get(3));
        } catch (Exception e) {
        }

        dialog.findViewById(R.id.mopd_tv_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Copied text", stContent);
                clipboard.setPrimaryClip(clip);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.mopd_tv_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored for deleteMessagesSuccess, which removes the row by this id.
                mMsgIdToDelete = msgId;
                mApiController.deleteMessages(new Long[]{msgId});
                progressBar.setVisibility(View.VISIBLE);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.mopd_tv_forward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwarding opens the contacts screen only when a network is active; the dialog
                // closes either way.
                if (mConnectivityManager.getActiveNetworkInfo() != null)
                    ((BaseActivity) getActivity()).switchContent(ContactsFragment.newInstance(stContent, stAttachment));
                dialog.dismiss();
            }
        });


        // "Seen" is offered only for type 0 messages not sent by the logged-in member, and not for
        // the stored rows shown offline, which are not in mMessages.
        if (type == 0 && !offline && preferences.getInt("last_member_id", -1) != senderId)
            dialog.findViewById(R.id.mopd_tv_seen).setVisibility(View.VISIBLE);
        else
            dialog.findViewById(R.id.mopd_tv_seen).setVisibility(View.GONE);


        dialog.findViewById(R.id.mopd_tv_seen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMsgIdToMarkRead = msgId;
                // Sends the full message object found by id in mMessages and remembers the id for
                // the response handler.
                mApiController.markReadMessage(mMessages.get(mChatAdapter.getIndexByMsgId(msgId)));
                progressBar.setVisibility(View.VISIBLE);
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    @Override
    public void onSmiledTextViewLongClick(String content, String attachment, Long msgId, int type, int senderId) {
        openMsgOptionsDialog(content, attachment, msgId, type, senderId);
    }

    /**
     * Request code that ties the chooser result back to onActivityResult.
     */
    private static final int REQUEST_CHOOSER = 1234;

    @OnClick(R.id.ibtnAttach_ChatFragment)
    public void onAttachClick() {
        hideSoftKeyboard();
        hideSmilePopup();
        // The chooser wraps a get-content intent from the file chooser library.
        Intent target = FileUtils.createGetContentIntent();
        Intent intent = Intent.createChooser(target, "Select a file");
        startActivityForResult(intent, REQUEST_CHOOSER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CHOOSER:
                Logger.e("File chooser ");
                if (resultCode == Activity.RESULT_OK) {
                    Logger.e("ok");
                    final Uri uri = data.getData();
                    String path = FileUtils.getPath(getActivity(), uri);
                    // Only paths that resolve to a local file are uploaded. The name is recorded
                    // after the upload call and read when FileUploadSuccess arrives.
                    if (path != null && FileUtils.isLocal(path)) {
                        File file = new File(path);
                        mApiController.uploadFile(file);
                        mRealFilenameForUpload = file.getName();
                    }
                }
                break;
        }
    }

    @Override
    public void onAvatarViewClick(long id) {
        // Avatar taps open the profile only for the chat partner; taps on the user's own avatar do
        // nothing.
        if (mCurrentMember.getMemberId() == id) {
            ((BaseActivity) getActivity()).switchContent(ProfileFragment.newInstance(mCurrentMember, ProfileFragment.FROM_CHAT));
        }
    }
}
