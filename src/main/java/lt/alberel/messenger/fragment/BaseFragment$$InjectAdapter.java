/*
 * Dagger binding for BaseFragment. attach asks the linker for the ApiController,
 * ComplexPreferences and AudioManager bindings, and getDependencies reports all three as
 * member-injection needs. injectMembers copies their current values into the fragment's fields.
 * get builds a fresh fragment and injects it, and the false passed to super marks the binding as
 * not a singleton. attach must run before injectMembers, because the binding fields stay null
 * until then.
 */
package lt.alberel.messenger.fragment;

import android.media.AudioManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import lt.alberel.messenger.api.ApiController;
import lt.alberel.messenger.utils.ComplexPreferences;

public final class BaseFragment$$InjectAdapter extends Binding<BaseFragment> implements Provider<BaseFragment>, MembersInjector<BaseFragment> {
  private Binding<ApiController> mApiController;
  private Binding<ComplexPreferences> preferences;
  private Binding<AudioManager> audioManager;

  public BaseFragment$$InjectAdapter() {
    super("lt.alberel.messenger.fragment.BaseFragment", "members/lt.alberel.messenger.fragment.BaseFragment", false, BaseFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    mApiController = (Binding<ApiController>) linker.requestBinding("lt.alberel.messenger.api.ApiController", BaseFragment.class, getClass().getClassLoader());
    preferences = (Binding<ComplexPreferences>) linker.requestBinding("lt.alberel.messenger.utils.ComplexPreferences", BaseFragment.class, getClass().getClassLoader());
    audioManager = (Binding<AudioManager>) linker.requestBinding("android.media.AudioManager", BaseFragment.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectBindings) {
    // Only injectBindings is filled, since construction uses the no-argument constructor and
    // depends on nothing.
    injectBindings.add(mApiController);
    injectBindings.add(preferences);
    injectBindings.add(audioManager);
  }

  @Override
  public BaseFragment get() {
    BaseFragment result = new BaseFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(BaseFragment object) {
    object.mApiController = mApiController.get();
    object.preferences = preferences.get();
    object.audioManager = audioManager.get();
  }
}
