/*
 * Shows a single message with a button whose label comes from strings.getPurchaseLinkText().
 * newInstance stores the message in the fragment arguments, which Android keeps when it recreates
 * the fragment. onCreateView inflates the layout, drops the title bar, injects the views and then
 * fills in the texts.
 */
package lt.alberel.messenger.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.selvevik.pxm.R;

public class MembershipDialogFragment extends BaseDialogFragment {

    @InjectView(R.id.tvConfirm_MembershipDialogFragment) TextView tvConfirm;
    @InjectView(R.id.btnConfirm_MembershipFragmentDialog) Button btnConfirm;

    public static MembershipDialogFragment newInstance(String errorMessage) {
        MembershipDialogFragment fragment = new MembershipDialogFragment();

        Bundle args = new Bundle();
        args.putString("key_error_message", errorMessage);
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_membership, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        ButterKnife.inject(this, view);

        initializeStrings();

        return view;
    }

    /**
     * Any exception inside is swallowed, so the dialog still shows, with whatever text was set
     * before the failure.
     */
    private void initializeStrings() {
        try {
            if (getArguments() != null) {
                // getString with a default returns "Membership Error" when the key is absent or
                // its value is null, for example after newInstance(null). With no arguments at
                // all, the layout's own text stays.
                tvConfirm.setText(
                        getArguments().getString("key_error_message", "Membership Error"));
            }
            btnConfirm.setText(strings.getPurchaseLinkText());
        } catch (Exception e) {

        }
    }

}
