/*
 * Dagger binding for BaseDialogFragment. attach asks the linker for the ComplexPreferences and
 * ApiController bindings, and getDependencies reports both as member-injection needs.
 * injectMembers copies their current values into the fragment. get builds a fresh fragment and
 * injects it, and the false passed to super marks the binding as not a singleton. attach must run
 * before injectMembers, because the binding fields stay null until then.
 */
package lt.alberel.messenger.fragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import lt.alberel.messenger.api.ApiController;
import lt.alberel.messenger.utils.ComplexPreferences;

public final class BaseDialogFragment$$InjectAdapter extends Binding<BaseDialogFragment> implements Provider<BaseDialogFragment>, MembersInjector<BaseDialogFragment> {
  private Binding<ComplexPreferences> mPreferences;
  private Binding<ApiController> mApiController;

  public BaseDialogFragment$$InjectAdapter() {
    super("lt.alberel.messenger.fragment.BaseDialogFragment", "members/lt.alberel.messenger.fragment.BaseDialogFragment", false, BaseDialogFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    mPreferences = (Binding<ComplexPreferences>) linker.requestBinding("lt.alberel.messenger.utils.ComplexPreferences", BaseDialogFragment.class, getClass().getClassLoader());
    mApiController = (Binding<ApiController>) linker.requestBinding("lt.alberel.messenger.api.ApiController", BaseDialogFragment.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectBindings) {
    // Only injectBindings is filled, since construction uses the no-argument constructor and
    // depends on nothing.
    injectBindings.add(mPreferences);
    injectBindings.add(mApiController);
  }

  @Override
  public BaseDialogFragment get() {
    BaseDialogFragment result = new BaseDialogFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(BaseDialogFragment object) {
    object.mPreferences = mPreferences.get();
    object.mApiController = mApiController.get();
  }
}
