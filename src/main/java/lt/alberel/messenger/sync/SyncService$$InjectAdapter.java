/*
 * Dagger binding for SyncService. attach looks up the ApiController binding by its key,
 * getDependencies declares it as a member-injection dependency, get builds a SyncService with its
 * no-argument constructor, and injectMembers assigns the field. attach must run before
 * injectMembers or get, since mApiController is null until then.
 */
package lt.alberel.messenger.sync;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import lt.alberel.messenger.api.ApiController;

public final class SyncService$$InjectAdapter extends Binding<SyncService> implements Provider<SyncService>, MembersInjector<SyncService> {
  private Binding<ApiController> mApiController;

  public SyncService$$InjectAdapter() {
    // Arguments: the provider key, the members-injection key, not a singleton, and the class used
    // as the requester.
    super("lt.alberel.messenger.sync.SyncService", "members/lt.alberel.messenger.sync.SyncService", false, SyncService.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mApiController = (Binding<ApiController>) linker.requestBinding("lt.alberel.messenger.api.ApiController", SyncService.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mApiController);
  }

  @Override
  public SyncService get() {
    SyncService result = new SyncService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SyncService object) {
    object.mApiController = mApiController.get();
  }
}
