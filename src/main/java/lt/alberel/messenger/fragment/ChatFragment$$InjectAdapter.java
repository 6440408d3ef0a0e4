/*
 * Dagger binding for the chat fragment. attach fetches the needed bindings from the linker, and
 * get or injectMembers then fill the input method manager field and pass the same object to the
 * base fragment's members binding, so attach has to run before either of them.
 */
package lt.alberel.messenger.fragment;

import android.view.inputmethod.InputMethodManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public  final class ChatFragment$$InjectAdapter extends Binding<ChatFragment> implements Provider<ChatFragment>, MembersInjector<ChatFragment> {
  private Binding<InputMethodManager> imm;
  private Binding<BaseFragment> supertype;

  public ChatFragment$$InjectAdapter() {
    // Passing false as the singleton flag means each get call builds a new fragment instead of
    // reusing one.
    super("lt.alberel.messenger.fragment.ChatFragment", "members/lt.alberel.messenger.fragment.ChatFragment", false, ChatFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    imm = (Binding<InputMethodManager>) linker.requestBinding("android.view.inputmethod.InputMethodManager", ChatFragment.class, getClass().getClassLoader());
    // This is a members binding for the base fragment, so it only fills that class's injected
    // fields and never creates an instance.
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/lt.alberel.messenger.fragment.BaseFragment", ChatFragment.class, getClass().getClassLoader(), /* mustHaveInjections */ false, /* library */ true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(imm);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ChatFragment get() {
    ChatFragment result = new ChatFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ChatFragment object) {
    object.imm = imm.get();
    supertype.injectMembers(object);
  }

}
