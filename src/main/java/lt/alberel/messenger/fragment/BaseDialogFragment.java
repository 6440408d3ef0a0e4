/*
 * Base dialog: onCreate injects the API controller and preferences through the application, then
 * loads the shared Strings object stored under "strings"; onDestroyView resets ButterKnife view
 * bindings.
 */
package lt.alberel.messenger.fragment;

import android.app.DialogFragment;
import android.os.Bundle;

import butterknife.ButterKnife;

import javax.inject.Inject;

import lt.alberel.messenger.AlberelApplication;
import lt.alberel.messenger.api.ApiController;
import lt.alberel.messenger.model.Strings;
import lt.alberel.messenger.utils.ComplexPreferences;

public class BaseDialogFragment extends DialogFragment {

    @Inject ApiController mApiController;
    @Inject ComplexPreferences mPreferences;

    protected Strings strings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((AlberelApplication) getActivity().getApplication()).inject(this);

        // Must come after the injection, because mPreferences is null until it runs.
        strings = mPreferences.getObject("strings", Strings.class);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }
}
