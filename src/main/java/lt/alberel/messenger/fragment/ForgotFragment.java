/*
 * Provides the password restore screen: the button sends the typed email to the API, and a
 * broadcast receiver handles the result. The receiver is created once in onCreate, registered for
 * "action.restore_password" in onResume and unregistered in onPause, so results only reach the
 * fragment while it is resumed. On success the activity switches to the login screen and shows a
 * confirmation toast, while errors are shown as a toast with the server's message.
 */
package lt.alberel.messenger.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.selvevik.pxm.R;

import lt.alberel.messenger.activity.BaseActivity;
import lt.alberel.messenger.receiver.ResponseReceiver;
import lt.alberel.messenger.utils.Callbacks;
import lt.alberel.messenger.widget.StyledEditText;

public class ForgotFragment extends BaseFragment {

    @InjectView(R.id.tvTitle_ForgotFragment)
    TextView tvTitle;
    @InjectView(R.id.tvEmail_ForgotFragment)
    TextView tvEmail;
    @InjectView(R.id.btnRestore_ForgotFragment)
    Button btnRestore;
    @InjectView(R.id.etEmail_ForgotFragment)
    StyledEditText etEmail;

    /**
     * Created in onCreate, which runs before every onResume and onPause that register and
     * unregister it.
     */
    private ResponseReceiver mForgotResponseReceiver;

    public static ForgotFragment newInstance() {
        ForgotFragment fragment = new ForgotFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public ForgotFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here rather than in onCreateView, so the receiver exists even before the view is
        // created.
        initializeReceivers();
    }

    @Override
    public void onPause() {
        super.onPause();
        mForgotResponseReceiver.unregister(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        mForgotResponseReceiver.register(getActivity(), "action.restore_password");
    }

    private void initializeReceivers() {
        mForgotResponseReceiver = new ResponseReceiver(new Callbacks.RestorePassword() {
            @Override
            public void OnRestorePasswordSuccess() {
                // English fallback used when the localized message cannot be read.
                String message = "Check your email";
                try {
                    message = strings.getMessagePasswordSuccessfullySent();
                } catch (Exception ignored) {
                }

                ((BaseActivity) getActivity()).switchContent(LoginFragment.newInstance());
                // getActivity is still valid right after the fragment swap, because the toast is
                // built on the same call.
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void OnRestorePasswordError(String ErrorMessage) {
                // The error text from the callback is shown as it is.
                Toast.makeText(getActivity(), ErrorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forgot, container, false);
        ButterKnife.inject(this, view);
        initializeStrings();
        return view;
    }

    private void initializeStrings() {
        // If one getter throws, the labels after it keep their layout text.
        try {
            tvTitle.setText(strings.getForgotPassword());
            tvEmail.setText(strings.getTblHdrEmail());
            etEmail.setHint(strings.getForgotInstructions());
            btnRestore.setText(strings.getBtnSendPassword());
        } catch (Exception ignored) {
        }
    }

    // ===============================================
    // Methods
    // ===============================================

    @OnClick(R.id.btnRestore_ForgotFragment)
    public void onRestoreClick() {
        // The field text is sent with no format check here.
        mApiController.restorePassword(etEmail.getText());
    }
}
