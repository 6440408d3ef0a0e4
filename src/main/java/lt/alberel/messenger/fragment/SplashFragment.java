/*
 * Runs the startup sequence behind the splash screen. onCreate builds four broadcast receivers.
 * onResume registers them for the login, strings, smiles and config actions and asks the API
 * controller to refresh config, while onPause unregisters them, so each resume restarts the
 * sequence. Either config result calls requestSync, which fetches smiles, plus strings if none are
 * stored. Each result sets its flag and calls tryAutoLogin, which acts only once both flags are
 * set: it refreshes the session for a remembered user, or otherwise swaps in LoginFragment.
 */
package lt.alberel.messenger.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.selvevik.pxm.R;

import lt.alberel.messenger.activity.BaseActivity;
import lt.alberel.messenger.activity.MainActivity;
import lt.alberel.messenger.model.LoginResponse;
import lt.alberel.messenger.receiver.ResponseReceiver;
import lt.alberel.messenger.utils.Callbacks;

public class SplashFragment extends BaseFragment  {
    /**
     * Fields
     */
    private ResponseReceiver mLoginResponseReceiver;
    private ResponseReceiver mGetStringsReceiver;
    private ResponseReceiver mGetSmilesReceiver;
    private ResponseReceiver mRefreshConfigReceiver;

    /**
     * Cleared by requestSync and set by either success or error, so a failed download still lets
     * startup continue.
     */
    private boolean getStringsCompleted;
    private boolean getSmilesCompleted;



    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeReceivers();
    }

    @Override public void onPause() {
        super.onPause();
        // The receivers exist here because onCreate builds them before the fragment first resumes.
        mLoginResponseReceiver.unregister(getActivity());
        mGetStringsReceiver.unregister(getActivity());
        mGetSmilesReceiver.unregister(getActivity());
        mRefreshConfigReceiver.unregister(getActivity());
    }

    @Override
    public void onResume()
    {
        super.onResume();
        mLoginResponseReceiver.register(getActivity(), "action.login");
        mGetStringsReceiver.register(getActivity(), "action.get_strings");
        mGetSmilesReceiver.register(getActivity(), "action.get_smiles");
        mRefreshConfigReceiver.register(getActivity(), "action.refresh_config");

        // Runs on every resume, after registration, so the config result can be received.
        mApiController.refreshConfig();
    }

    public static SplashFragment newInstance() {
        SplashFragment f = new SplashFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    // Empty constructor required for fragment subclasses
    public SplashFragment() { }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_splash, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    private void initializeReceivers() {


        mLoginResponseReceiver = new ResponseReceiver(new Callbacks.Login(){
            @Override public void OnLoginSuccess(LoginResponse loginResponse) {
                // A login success opens MainActivity; a login error shows its message in a short
                // toast.
                startActivity(MainActivity.newIntent(getActivity()));
            }

            @Override public void OnLoginError(String errorMessage) {
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
            }
        });

        mGetStringsReceiver = new ResponseReceiver(new Callbacks.GetStrings(){
            @Override public void OnGetStringsSuccess() {
                getStringsCompleted = true;
                tryAutoLogin();
            }

            @Override public void OnGetStringsError(String errorMessage) {
                // The toast appears only when no strings are stored locally, since startup
                // continues either way.
                if (!preferences.contains("strings")) // Show error only if strings aren't presented locally
                    Toast.makeText(getActivity(), "Localization download error", Toast.LENGTH_SHORT).show();
                getStringsCompleted = true;
                tryAutoLogin();
            }
        });

        mGetSmilesReceiver = new ResponseReceiver(new Callbacks.GetSmiles(){
            @Override public void GetSmilesSuccess() {
                getSmilesCompleted = true;
                tryAutoLogin();
            }

            @Override public void GetSmilesError(String errorMessage) {
                // As with strings, the toast appears only when no smiles are stored under
                // "key_smiles".
                if (!preferences.contains("key_smiles"))
                    Toast.makeText(getActivity(), "Smiles download error", Toast.LENGTH_SHORT).show();
                getSmilesCompleted = true;
                tryAutoLogin();
            }
        });

        mRefreshConfigReceiver = new ResponseReceiver(new Callbacks.RefreshConfig() {
            @Override
            public void RefreshConfigSuccess() {
                // Success and error both continue to the same sync.
                requestSync();
            }

            @Override
            public void RefreshConfigError(String error) {
                requestSync();
            }
        });

    }

    private void requestSync() {
        // Each flag is cleared before its request, so a completion left over from an earlier
        // resume doesn't count for this round.
        getSmilesCompleted = false;
        mApiController.getSmiles();

        getStringsCompleted = false;
        if (!preferences.contains("strings"))
            mApiController.getStrings();
        else {
            // With stored strings, no request is made and the flag is set at once, so the smiles
            // result alone triggers tryAutoLogin.
            getStringsCompleted = true;
        }
    }


    private void tryAutoLogin() {
        // For example, if strings arrive first, smiles are still false and nothing happens; when
        // smiles arrive, both flags are true and login proceeds.
        if (getStringsCompleted && getSmilesCompleted)
        {
            boolean rememberMe = preferences.getBoolean("key_remember_me",false);
            String lastUser = preferences.getString("last_logged_in_user", null);


            // Both conditions are needed: the remember-me flag and a stored last user. Otherwise
            // the host, which must be a BaseActivity for the cast, switches to LoginFragment.
            if (lastUser != null && rememberMe)
                // Remember me mode and last user is not null
                mApiController.refreshSession();
            else {
                ((BaseActivity) getActivity()).switchContent(LoginFragment.newInstance());
            }
        }
    }



}
