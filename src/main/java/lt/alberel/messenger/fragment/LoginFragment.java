/*
 * Drives the login screen. It fills labels from localized strings, restores saved credentials or
 * those passed as arguments, and sends a login request through the API controller. A login success
 * broadcast triggers a strings fetch, and either outcome of that fetch opens MainActivity.
 * Response receivers and a connectivity receiver are registered in onResume and unregistered in
 * onPause, so results are handled only while the screen is in front. The connectivity receiver
 * refreshes config and loads smiles when the network comes up.
 */
package lt.alberel.messenger.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.firebase.iid.FirebaseInstanceId;
import com.selvevik.pxm.R;

import lt.alberel.messenger.activity.BaseActivity;
import lt.alberel.messenger.activity.MainActivity;
import lt.alberel.messenger.model.LoginResponse;
import lt.alberel.messenger.receiver.ResponseReceiver;
import lt.alberel.messenger.utils.Callbacks;
import lt.alberel.messenger.utils.ComplexPreferences;
import lt.alberel.messenger.utils.Logger;
import lt.alberel.messenger.utils.SharedPreffs;
import lt.alberel.messenger.widget.StyledEditText;

public class LoginFragment extends BaseFragment {

    @InjectView(R.id.tvTitle_LoginFragment)             TextView tvTitle;

    @InjectView(R.id.tvUsername_LoginFragment)          TextView tvUsername;
    @InjectView(R.id.etLogin_LoginFragment)             StyledEditText etLogin;

    @InjectView(R.id.tvPassword_LoginFragment)          TextView tvPassword;
    @InjectView(R.id.etPassword_LoginFragment)          StyledEditText etPassword;

    @InjectView(R.id.tvForgotPassword_LoginFragment)    TextView tvForgotPassword;

    @InjectView(R.id.tvRememberMe_LoginFragment)        TextView tvRememberMe;
    @InjectView(R.id.chkRememberMe_LoginFragment)       CheckBox chkRememberMe;

    @InjectView(R.id.btnLogin_LoginFragment)            Button btnLogin;

    @InjectView(R.id.tvDontHaveAccount_LoginFragment)   TextView tvDontHaveAccount;
    @InjectView(R.id.btnRegister_LoginFragment)         TextView btnRegister;

    /**
     * Created once in onCreate and registered for action.login and action.get_strings while the
     * fragment is resumed.
     */
    private ResponseReceiver mLoginResponseReceiver, mGetStringsReceiver;
    /**
     * Created with the fragment, so its firstConnect flag lasts across pause and resume.
     */
    private InternetStateReceiver mInternetStateReceiver = new InternetStateReceiver();

    /**
     * With no credential arguments, checkEditTexts shows only the saved username and password.
     */
    public static LoginFragment newInstance() {
        LoginFragment f = new LoginFragment();

        Bundle args = new Bundle();
        f.setArguments(args);

        return f;
    }

    /**
     * checkEditTexts uses these values only when both keys are present.
     */
    public static LoginFragment newInstance(String username, String password) {
        LoginFragment f = new LoginFragment();

        Bundle args = new Bundle();
        args.putString("key_username", username);
        args.putString("key_password", password);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Receivers are built here, once, so every onResume has objects to register.
        initializeReceivers();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registrations in onResume; unregistering a receiver that was never
        // registered would fail.
        mLoginResponseReceiver.unregister(getActivity());
        mInternetStateReceiver.unregister(getActivity());
        mGetStringsReceiver.unregister(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        mLoginResponseReceiver.register(getActivity(), "action.login");
        mInternetStateReceiver.register(getActivity());
        mGetStringsReceiver.register(getActivity(), "action.get_strings");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_login, container, false);

        ButterKnife.inject(this, v);
        // Runs after inject, since each of these steps touches the injected views.
        initializeRememberCheckbox();
        initializeStrings();
        // Filled once per view, so text typed before a pause stays on resume.
        checkEditTexts();

        return v;
    }

    private void initializeReceivers() {
        mLoginResponseReceiver = new ResponseReceiver(new Callbacks.Login() {
            @Override
            public void OnLoginSuccess(LoginResponse loginResponse) {
                // A login success does not open the main screen yet; the strings fetch comes
                // first, and its receiver does the navigation.
                mApiController.getStrings();
            }

            @Override
            public void OnLoginError(String error) {
                Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
            }
        });

        mGetStringsReceiver = new ResponseReceiver(new Callbacks.GetStrings() {
            @Override
            public void OnGetStringsSuccess() {
                startActivity(MainActivity.newIntent(getActivity()));
            }

            @Override
            public void OnGetStringsError(String error) {
                // A failed strings fetch still opens MainActivity; the toast appears only when no
                // strings were stored before.
                if (!preferences.contains("strings")) {
                    Toast.makeText(getActivity(), "Localization download error", Toast.LENGTH_SHORT).show();
                }

                startActivity(MainActivity.newIntent(getActivity()));
            }
        });
    }

    private void initializeRememberCheckbox() {
        // Defaults to unchecked when the preference has never been written.
        boolean rememberMe = preferences.getBoolean("key_remember_me", false);
        chkRememberMe.setChecked(rememberMe);

        chkRememberMe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Written on every toggle, before any login attempt.
                preferences.putBoolean("key_remember_me", isChecked);
            }
        });
    }

    private void initializeStrings() {
        // If strings is null or a getter throws, the remaining labels keep their layout text and
        // the error is ignored.
        try {
            tvTitle.setText(strings.getTblHdrLogin());
            tvUsername.setText(strings.getTblHdrUsername());
            etLogin.setHint(strings.getEnterUsername());

            tvPassword.setText(strings.getTblHdrPassword());
            etPassword.setHint(strings.getEnterPassword());

            tvForgotPassword.setText(strings.getForgotPassword());
            tvRememberMe.setText(strings.getRememberLoginInfo());

            btnLogin.setText(strings.getBtnLogin());
            btnRegister.setText(strings.getBtnCreateAccount());

            tvDontHaveAccount.setText(strings.getDontHaveAccountRegister());
        } catch (Exception e) { }
    }

    private void checkEditTexts() {
        // Missing saved values become empty strings, so the fields are cleared rather than left
        // null.
        String savedUsername = preferences.getString("key_saved_username", "");
        String savedPassword = preferences.getString("key_saved_password", "");

        etLogin.setText(savedUsername);
        etPassword.setText(savedPassword);

        // Credentials passed as arguments take precedence over saved ones
        Bundle args = getArguments();
        if (args != null && args.containsKey("key_username") && args.containsKey("key_password")) {
            etLogin.setText(args.getString("key_username"));
            etPassword.setText(args.getString("key_password"));
        }
    }

    @OnClick(R.id.btnLogin_LoginFragment)
    public void onLoginButtonClick() {
        final String username = etLogin.getText();
        final String password = etPassword.getText();

        // A checked box saves the typed credentials; an unchecked box removes any saved pair.
        if (chkRememberMe.isChecked()) {
            preferences.putString("key_saved_username", username);
            preferences.putString("key_saved_password", password);
        } else {
            preferences.remove("key_saved_username");
            preferences.remove("key_saved_password");
        }

        Logger.e("Login url: /auth/login/");

        // The token may still be null right after install, in which case any token saved earlier
        // is kept.
        String fcmToken = FirebaseInstanceId.getInstance().getToken();
        if (fcmToken != null) {
            SharedPreffs.saveFcmToken(getActivity(), fcmToken);
        }

        // The result comes back as an action.login broadcast, which is handled only while the
        // fragment is resumed.
        mApiController.login(username, password);
    }

    @OnClick(R.id.tvForgotPassword_LoginFragment)
    public void onForgotPasswordClick() {
        ((BaseActivity)getActivity()).switchContent(ForgotFragment.newInstance());
    }

    @OnClick(R.id.btnRegister_LoginFragment)
    public void onRegisterClick() {
        ((BaseActivity)getActivity()).switchContent(RegisterFragment.newInstance());
    }

    class InternetStateReceiver extends BroadcastReceiver {
        private final String TAG = InternetStateReceiver.class.getCanonicalName();
        private boolean firstConnect = true;

        public void register(Context context) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // Connectivity broadcasts are sticky, so registering also delivers the current state
            // at once.
            context.registerReceiver(this, intentFilter);
        }

        public void unregister(Context context) {
            context.unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            ComplexPreferences complexPreferences = ComplexPreferences.getDefaultComplexPreferences(context);
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

            boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
            // A connected broadcast with the flag set refreshes config and clears the flag; any
            // other broadcast, connected or not, sets the flag again.
            if (isConnected && firstConnect) {
                mApiController.refreshConfig();

                // Smiles are fetched only when none are cached in preferences.
                if (!complexPreferences.contains("key_smiles")) {
                    mApiController.getSmiles();
                }

                firstConnect = false;
            } else {
                firstConnect = true;
            }
        }
    }
}
