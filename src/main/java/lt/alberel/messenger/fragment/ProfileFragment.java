/*
 * Shows another member's profile and lets the viewer add them as a friend, open a chat, report
 * them, or block and unblock them. newInstance stores the user and the opening source in the
 * arguments, and onCreate reads them back and builds two broadcast receivers. onResume registers
 * those receivers, draws the cached user and requests fresh member info; onPause unregisters them.
 * Each draw in initializeUI also refetches the ignore list and rebinds the report and block
 * buttons, whose confirmation dialog sends a report, ignore-add or ignore-remove request. Friend
 * status comes from the friend-id map inside the login response stored in preferences, which
 * AddFriendSuccess updates in place.
 */
package lt.alberel.messenger.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.selvevik.pxm.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lt.alberel.messenger.CustomHttpManager.ApiCallback;
import lt.alberel.messenger.CustomHttpManager.ApiRequest;
import lt.alberel.messenger.activity.BaseActivity;
import lt.alberel.messenger.activity.ChatActivity;
import lt.alberel.messenger.model.GetMemberInfoResponse;
import lt.alberel.messenger.model.LoginResponse;
import lt.alberel.messenger.model.User;
import lt.alberel.messenger.receiver.ResponseReceiver;
import lt.alberel.messenger.utils.Callbacks;
import lt.alberel.messenger.utils.Logger;

import org.json.JSONObject;

public class ProfileFragment extends BaseFragment {


    //=============================================================================================
    //  Definitions
    //=============================================================================================

    public static final int FROM_CHAT = 0;
    /**
     * FROM_CHAT and FROM_CONTACTS are the values for the opening source. writeMessage tests only
     * for FROM_CHAT, so any other value opens ChatActivity.
     */
    public static final int FROM_CONTACTS = 1;


    //=============================================================================================
    //  Views
    //=============================================================================================

    @InjectView(R.id.ivAvatar_ProfileFragment)      ImageView ivAvatar;
    @InjectView(R.id.tvName_ProfileFragment)       TextView  tvName;
    @InjectView(R.id.tvActive_ProfileFragment)     TextView  tvActive;
    @InjectView(R.id.tvCountry_ProfileFragment)    TextView  tvCountry;
    @InjectView(R.id.tvCountryValue_ProfileFragment)   TextView  tvCountryValue;
    @InjectView(R.id.tvCity_ProfileFragment)        TextView  tvCity;
    @InjectView(R.id.tvCityValue_ProfileFragment)        TextView  tvCityValue;
    @InjectView(R.id.tvSex_ProfileFragment)        TextView  tvSex;
    @InjectView(R.id.tvSexValue_ProfileFragment)       TextView  tvSexValue;
    @InjectView(R.id.tvAge_ProfileFragment)         TextView  tvAge;
    @InjectView(R.id.tvAgeValue_ProfileFragment)         TextView  tvAgeValue;

    @InjectView(R.id.btnAddFriend_ProfileFragment)   Button    btnAddFriend;
    @InjectView(R.id.btnWriteMessage_ProfileFragment)  Button    btnWriteMessage;
    @InjectView(R.id.btnReportUser)                         Button    btnReportUser;
    @InjectView(R.id.btnBlockUser)                          Button    btnBlockUser;

    /**
     * Raw body of the last ignore-list response. It is null until the first response arrives, is
     * searched for the member id as a whole word, and is patched locally after a block or unblock.
     */
    private String ignoreList;


    //=============================================================================================
    //  Members
    //=============================================================================================

    private int            mFragmentOpenedSource;
    /**
     * Replaced on each member-info success, so every later action uses the server's copy rather
     * than the argument.
     */
    private User           mCurrentUser;
    /**
     * Both receivers are created once in onCreate, registered in onResume and unregistered in
     * onPause.
     */
    private ResponseReceiver mAddFriendResponseReceiver;
    private ResponseReceiver mGetMemberInfoResponseReceiver;


    //=============================================================================================
    //  Implementation
    //=============================================================================================

    public static ProfileFragment newInstance(User user, int fragmentOpenedSource){

        ProfileFragment profileFragment = new ProfileFragment();

        Bundle args = new Bundle();
        // The user travels as a Serializable in the arguments, which survive fragment recreation;
        // onCreate reads both keys back.
        args.putSerializable("key_user", user);
        args.putInt("key_fragment_opened_source", fragmentOpenedSource);
        profileFragment.setArguments(args);

        return profileFragment;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Without arguments the fields keep their defaults: a null user, and source 0, which
        // equals FROM_CHAT.
        if (args != null){
            mCurrentUser           = (User) args.getSerializable( "key_user" );
            mFragmentOpenedSource  = args.getInt( "key_fragment_opened_source" );
        }

        // Building the receivers here, rather than in onResume, means the same objects are
        // registered and unregistered on every pause/resume cycle.
        initializeReceivers();
    }



    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile, container, false);

        // Fills the @InjectView fields and attaches the @OnClick handlers through
        // ProfileFragment$$ViewInjector.
        ButterKnife.inject(this, v);
        return v;
    }



    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; a response broadcast while the fragment is
        // paused is not delivered here.
        mGetMemberInfoResponseReceiver.unregister(getActivity());
        mAddFriendResponseReceiver.unregister(getActivity());
    }



    @Override
    public void onResume() {
        super.onResume();

        // Registration happens before the member-info request is sent, so the reply's action is
        // already being listened for.
        mGetMemberInfoResponseReceiver.register(getActivity(), "action.get_member_info");
        mAddFriendResponseReceiver.register(getActivity(), "action.add_friend");

        // Draws the argument or cached user at once; GetMemberInfoSuccess redraws when the fresh
        // data comes in.
        initializeUI(mCurrentUser);
        mApiController.getMemberInfo(String.valueOf(mCurrentUser.getMemberId()));
    }




    //=============================================================================================
    //  Init
    //=============================================================================================

    private void initializeReceivers() {

        mGetMemberInfoResponseReceiver = new ResponseReceiver(new Callbacks.GetMemberInfo() {


            @Override
            public void GetMemberInfoSuccess(GetMemberInfoResponse response) {

                mCurrentUser = response.getMember();
                initializeUI(mCurrentUser);
            }



            @Override
            public void GetMemberInfoError(String message, boolean silent) {
                // Silent errors and the "load_from_database" message are dropped; any other
                // message is shown as a toast.
                if (!message.equals("load_from_database") && !silent) Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }

        });

        mAddFriendResponseReceiver = new ResponseReceiver(new Callbacks.AddFriend() {

            @Override
            public void AddFriendSuccess() {
                // The friend list lives inside the stored login response. The new id goes in under
                // a key equal to the current map size: a map with keys "0", "1" and "2" gets it
                // under "3". The object is then written back so that isFriend sees the change.
                LoginResponse loginResponse = preferences.getObject( "last_login_response", LoginResponse.class );
                HashMap<String, String> friendIds = loginResponse.getUser().getMyFriendIds();
                friendIds.put(String.valueOf(friendIds.size()), String.valueOf(mCurrentUser.getMemberId()));
                preferences.putObject("last_login_response", loginResponse);
                // The redraw disables the add button and switches its icon and title to the friend
                // state.
                initializeUI(mCurrentUser);
            }

            @Override
            public void AddFriendError(String message, boolean silent) {
                if (!message.equals("load_from_database") && !silent) Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }

        });
    }



    private void initializeUI(User user) {

        mCurrentUser = user;

        String   picture  = mCurrentUser.getPicture();
        File currentAvatarFile;
        // A null or empty picture shows the placeholder. Otherwise the avatar is loaded from the
        // photo service, and only when a session id is stored.
        if (picture != null && !picture.isEmpty()) {
            currentAvatarFile = new File(getActivity().getFilesDir(), picture);

            String sessionId = preferences.getString( "last_session_id", null );
            // Only whether a session id exists is logged.
            Log.e("PazintusLogger" , " session id present: "+ (sessionId != null));
            if (sessionId != null) {
                String profileImageUrl = "http://www.photo-host.example/iphone/details/photo/?session_id=" +
                                         sessionId +
                                         "&id=" +
                                         picture;

                Log.e("PazintusLogger" , " profileImage id: "+ picture);
                Picasso.with(getActivity()).load(profileImageUrl).into(ivAvatar);
            }


        } else {
            ivAvatar.setImageResource(R.drawable.ic_no_avatar);
        }


        tvName.setText(mCurrentUser.getLogin());
        try {
            // The try keeps a failing strings lookup from stopping the rest of the draw; tvActive
            // then keeps its previous text. An isOnline value of 1 means online, and any other
            // value means offline.
            tvActive.setText((mCurrentUser.getIsOnline() == 1) ? strings.getUserIsOnline() : strings.getUserIsOffline());
        } catch(Exception e) {}

        tvCountryValue.setText(mCurrentUser.getCountry());

        tvCityValue.setText(mCurrentUser.getCity());

        tvSexValue.setText(getSexText());

        tvAgeValue.setText(String.valueOf(mCurrentUser.getAge()));

        // The button is disabled for existing friends, so AddFriend can only be triggered for
        // someone not yet in the stored friend map.
        btnAddFriend.setEnabled( !isFriend() );

        int friendIconResId;
        // These English titles are used when the localized strings lookup throws.
        String btnFriendTitle = "Friend";
        String btnAddTitle    = "Add friend";

        try {
            btnFriendTitle = strings.getBtnFriend();
            btnAddTitle    = strings.getBtnAdd();
        } catch(Exception e) {

        }

        friendIconResId = isFriend() ? R.drawable.ic_friend : R.drawable.ic_add_friend;
        btnAddFriend.setCompoundDrawablesWithIntrinsicBounds(0, 0, friendIconResId, 0);
        btnAddFriend.setText(isFriend() ? btnFriendTitle : btnAddTitle);
        // reportWorker runs on every draw, so each refresh requests the ignore list again and
        // replaces the report and block click listeners.
        initializeStrings();
        reportWorker();
    }

    private void reportWorker() {

        // When nothing is stored, the defaults "" and 0 are used and the request is still sent.
        String sessionId = preferences.getString( "last_session_id", "");
        int memberId = preferences.getInt("last_member_id", 0);

        Logger.e("sessionId present: "+!sessionId.isEmpty());
        String url  = "http://api.chat-host.example//iphone/ignore/list/?session_id=" + sessionId + "&m_id=" + memberId;
        Logger.e("Ignore list request m_id: "+memberId);
        new ApiRequest(url, new ApiCallback() {

            @Override public void onSuccess(String resp) {
                Logger.e("IgnoreList: "+resp);
                ignoreList  = resp;

                // The (?s) flag lets the pattern span newlines, and \b requires a whole-word
                // match. For member 12, "5 12 7" matches, but "123" does not.
                if (ignoreList.matches("(?s).*\\b" + mCurrentUser.getMemberId() + "\\b.*")){
                    btnBlockUser.setText("Unblock user");
                } else {
                    btnBlockUser.setText("Block user");
                }
            }
        }).execute();



        // Both buttons go through the same confirmation dialog: report with isReport true, and
        // block or unblock with false.
        btnReportUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

               showWarningDialog("Are you sure?",true);

            }
        });


        btnBlockUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWarningDialog("Ignore this user?", false);
            }
        });

    }


    /**
     * Builds a dialog from the custom layout and sets its message. OK sends the request chosen by
     * isReport and the block button's current text, then closes the dialog without waiting for the
     * response. Cancel only closes it.
     */
    private void showWarningDialog(String message, final boolean isReport) {

        AlertDialog.Builder dialogBuilder =  new AlertDialog.Builder( getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.report_user_alert_dialog, null);
        dialogBuilder.setView(dialogView);

        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();

        TextView errorMessage = (TextView) dialogView.findViewById(R.id.errorMessage);
        errorMessage.setText(message);

        TextView tvOk         = (TextView) dialogView.findViewById(R.id.tvOk);
        // The button's text doubles as the block state, so the unblock wording is chosen when it
        // reads "Unblock user" in any letter case.
        if (!isReport && btnBlockUser.getText().toString().equalsIgnoreCase("unblock user")){
            errorMessage.setText("Unblock this user?");
        }

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isReport){

                    String url = "http://api.chat-host.example//iphone/report/send/?session_id=" + preferences.getString( "last_session_id", "") + "&m_id=" + mCurrentUser.getMemberId() + "&ms_id=0";
                    Logger.e("report user to ignore list");
                    new ApiRequest(url, new ApiCallback() {

                        @Override
                        public void onSuccess(String resp) {
                            Logger.e("report user :remove  result: " + resp);

                            try {
                                JSONObject jsonObject  = new JSONObject(resp);
                                // A status of "error" in any case means the user was already
                                // reported, and any other status means success. With no status
                                // there is no toast, and a parse failure is only printed.
                                if (jsonObject.has("status")){
                                    if (jsonObject.getString("status").equalsIgnoreCase("error")){
                                        Toast.makeText(getActivity(), "User already reported", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(getActivity(), "User reported successfully", Toast.LENGTH_SHORT).show();
                                    }

                                }

                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                    }).execute();

                } else {
                    String sessionId = preferences.getString( "last_session_id", "");
                    int memberId = mCurrentUser.getMemberId();
                    Logger.e("USerID  " +memberId);

                    // The ignore list may not have arrived yet
                    if (ignoreList != null && ignoreList.matches("(?s).*\\b" + mCurrentUser.getMemberId() + "\\b.*")){

                        // Replacing the id with two spaces keeps the neighbours apart, so "5 12 7"
                        // becomes "5   7" and the next whole-word check no longer finds 12.
                        ignoreList  = ignoreList.replaceAll("\\b" + mCurrentUser.getMemberId() + "\\b", "  ");


                        // The button text flips before the server answers, so it shows the
                        // requested state whatever the response turns out to be.
                        btnBlockUser.setText("Block user");
                        String url  =  "http://api.chat-host.example//iphone/ignore/remove/?session_id="+ sessionId +"&m_id="+memberId;

                        Logger.e("remove user to ignore list");
                        new ApiRequest(url, new ApiCallback() {

                            @Override
                            public void onSuccess(String resp) {
                                Logger.e("Block user :remove  result: " +resp);

                                try {
                                    JSONObject jsonObject  = new JSONObject(resp);
                                    if (jsonObject.has("status")){
                                        if (jsonObject.getString("status").equalsIgnoreCase("error")){
                                            Toast.makeText(getActivity(), "Can't remove user to block list", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(getActivity(), "User removed from block list", Toast.LENGTH_SHORT).show();
                                        }

                                    }

                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                            }
                        }).execute();

                    } else {

                        // The button text is set before sending; the local list gains the id only
                        // when the response arrives.
                        btnBlockUser.setText("Unblock user");
                        String url  = "http://api.chat-host.example//iphone/ignore/add/?session_id=" + sessionId + "&m_id=" + memberId;
                        Logger.e("Add user to ignore list");
                        new ApiRequest(url, new ApiCallback() {

                            @Override
                            public void onSuccess(String resp) {
                                Logger.e("Block user : result: " +resp);
                                // The id is appended with a space so that the \b check in
                                // reportWorker and in this dialog finds it on the next click.
                                ignoreList  = ignoreList +" "+ mCurrentUser.getMemberId();

                                try {
                                    JSONObject jsonObject  = new JSONObject(resp);
                                    if (jsonObject.has("status")){
                                        if (jsonObject.getString("status").equalsIgnoreCase("error")){
                                            Toast.makeText(getActivity(), "Can't add user to block list", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(getActivity(), "User added to block list", Toast.LENGTH_SHORT).show();
                                        }

                                    }

                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                            }
                        }).execute();
                    }
                }

                // Runs right after the request is started, so the dialog closes at once.
                alertDialog.cancel();

            }
        });

        TextView tvCancel     = (TextView) dialogView.findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });

    }



    /**
     * Sets the localized labels. An exception stops the remaining assignments, so those views keep
     * their layout text.
     */
    private void initializeStrings(){

        try {
            tvCountry.setText(strings.getTblHdrCountry());
            tvCity.setText(strings.getTblHdrCity());
            tvSex.setText(strings.getTblHdrSex());
            tvAge.setText(strings.getAge());
            btnWriteMessage.setText(strings.getBtnNewMessage());
        } catch(Exception e) {}
    }




    /**
     * Compares the user's sex code, as text, with stringID entries 1 to 3 and returns the string
     * at the same index. If stringID.get(2) prints the same as sex, string.get(2) is the result;
     * with several matches the last one wins. Index 0 is never checked. With no match, or on any
     * exception, the result is "".
     */
    private String getSexText() {

        String sexText      = "";
        try {
            String       sex      = mCurrentUser.getSex();
            List<Long>   stringID =  strings.getObjective().getStringID();
            List<String> string   =  strings.getObjective().getString();

            for(int i = 1; i <= 3; i++) {
                if (String.valueOf(stringID.get(i)).equals(sex)) {
                    sexText = string.get(i);
                }
            }
        } catch(Exception e) { }

        return sexText;
    }



    /**
     * Matches the member id against the values of the stored friend map; the keys play no part.
     * initializeUI calls this three times per draw, reading preferences each time.
     */
    private boolean isFriend() {

        String friendsMemberId = String.valueOf(mCurrentUser.getMemberId());
        LoginResponse loginResponse = preferences.getObject( "last_login_response", LoginResponse.class );
        boolean isFriend = false;
        for(Map.Entry<String, String> entry : loginResponse.getUser().getMyFriendIds().entrySet()) {
            String memberId = entry.getValue();
            if (friendsMemberId.equals(memberId)) {
                isFriend = true;
                break;
            }
        }
        return isFriend;
    }




    //=============================================================================================
    //  Actions
    //=============================================================================================

    @OnClick(R.id.btnWriteMessage_ProfileFragment)
    public void writeMessage() {

        // The user is marked with the CHAT fragment type before being handed to the chat screen.
        mCurrentUser.setFragmentType(ChatActivity.CHAT);

        // Opened from chat, the chat fragment replaces this content in the current activity; from
        // anywhere else a new ChatActivity is started.
        if (mFragmentOpenedSource == FROM_CHAT) {
            ((BaseActivity) getActivity()).switchContent(ChatFragment.newInstance(mCurrentUser));
        } else {
            startActivity(ChatActivity.newIntent(getActivity(), mCurrentUser));
        }
    }




    @OnClick(R.id.btnAddFriend_ProfileFragment)
    public void AddFriend() {
        // The result comes back as the "action.add_friend" broadcast to
        // mAddFriendResponseReceiver, which listens only while the fragment is resumed.
        mApiController.addNewFriend(String.valueOf(mCurrentUser.getMemberId()));
    }




}
