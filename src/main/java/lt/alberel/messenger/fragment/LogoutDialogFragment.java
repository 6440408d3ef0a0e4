/*
 * Shows a yes/no logout confirmation whose labels come from the shared strings object. Confirming
 * asks mApiController to log out. mLogoutReceiver is built around this fragment, and the fragment
 * implements LogoutSuccess and LogoutError. The receiver listens for "action.logout" only between
 * onResume and onPause. On success the fragment wipes the stored session keys, opens the login
 * screen and finishes the host activity. Error messages are shown as a toast.
 */
package lt.alberel.messenger.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.selvevik.pxm.R;

import lt.alberel.messenger.activity.LoginActivity;
import lt.alberel.messenger.receiver.ResponseReceiver;
import lt.alberel.messenger.utils.Callbacks;

public class LogoutDialogFragment extends BaseDialogFragment implements Callbacks.Logout {

    @InjectView(R.id.tvTitle_LogoutDialogFragment) TextView tvTitle;
    @InjectView(R.id.tvConfirm_LogoutDialogFragment) TextView tvConfirm;
    @InjectView(R.id.btnConfirm_LogoutFragmentDialog) Button btnConfirm;
    @InjectView(R.id.btnCancel_LogoutFragmentDialog) Button btnCancel;

    private ResponseReceiver mLogoutReceiver;

    public static LogoutDialogFragment newInstance() {
        return new LogoutDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created once here, so onResume and onPause always register and unregister the same
        // receiver.
        mLogoutReceiver = new ResponseReceiver(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        mLogoutReceiver.unregister(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

        mLogoutReceiver.register(getActivity(), "action.logout");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_logout, container, false);
        // Window features must be requested before the dialog's content is set. That is why this
        // runs while the view is still being built.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        ButterKnife.inject(this, view);

        initializeStrings();

        return view;
    }

    /**
     * Any exception here is swallowed, so labels already set keep their text and the rest keep the
     * layout's defaults.
     */
    private void initializeStrings() {
        try {
            tvTitle.setText(strings.getSettingLogout());
            tvConfirm.setText(strings.getSettingQuestion());
            btnConfirm.setText(strings.getBtnYes());
            btnCancel.setText(strings.getBtnNo());
        } catch (Exception e) {}
    }

    @OnClick(R.id.btnConfirm_LogoutFragmentDialog)
    public void onLogoutClick() {
        mApiController.logout();
    }

    @OnClick(R.id.btnCancel_LogoutFragmentDialog)
    public void onCancelClick() {
        dismiss();
    }

    @Override
    public void LogoutSuccess() {
        logout();
    }

    @Override
    public void LogoutError(String errorMessage) {
        // The "load_from_database" message is not shown to the user. Every other message is
        // toasted briefly.
        if (!errorMessage.equals("load_from_database")) {
            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    private void logout() {
        // Remove authentication variables from shared preferences
        mPreferences.remove("last_login_response");
        mPreferences.remove("last_logged_in_user");
        mPreferences.remove("last_member_id");
        mPreferences.remove("last_session_id");

        // The host activity is finished after the login screen starts, so Back cannot return to
        // the logged-in screens.
        Intent intent = LoginActivity.newIntent(getActivity());
        startActivity(intent);
        getActivity().finish();
    }

}
