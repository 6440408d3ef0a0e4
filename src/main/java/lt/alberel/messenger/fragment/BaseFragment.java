/*
 * Base fragment: onCreate injects ApiController, ComplexPreferences and AudioManager through the
 * application, then reads the shared Strings object from preferences; onDestroyView resets
 * ButterKnife bindings once the view is gone.
 */
package lt.alberel.messenger.fragment;

import android.app.Fragment;
import android.media.AudioManager;
import android.os.Bundle;

import butterknife.ButterKnife;

import javax.inject.Inject;

import lt.alberel.messenger.AlberelApplication;
import lt.alberel.messenger.api.ApiController;
import lt.alberel.messenger.model.Strings;
import lt.alberel.messenger.utils.ComplexPreferences;

public class BaseFragment extends Fragment {

    @Inject ApiController mApiController;
    @Inject ComplexPreferences preferences;
    @Inject AudioManager audioManager;
    protected Strings strings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((AlberelApplication) getActivity().getApplication()).inject(this);

        // Valid only after the injection above, which is what fills preferences.
        strings = preferences.getObject("strings", Strings.class);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }
}
