/*
 * Registers AndroidModule's six provider methods with a Dagger 1 object graph. The constructor
 * hands the class lists and flags to ModuleAdapter, getBindings puts one adapter per provider
 * method into the graph under a string key, and each adapter's get forwards to the AndroidModule
 * instance it was built with. None of these adapters declares dependencies, so none of them links
 * to other bindings. Each key must match, character for character, the key that consumers such as
 * ApiModule's adapters request.
 */
package lt.alberel.messenger.module;

import android.accounts.AccountManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;
import android.view.inputmethod.InputMethodManager;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

import lt.alberel.messenger.utils.ComplexPreferences;

/**
 * A manifest of {@code @Provides} methods for {@code AndroidModule}.
 */
public final class AndroidModule$$ModuleAdapter extends ModuleAdapter<AndroidModule> {
  private static final String[] INJECTS = {
      "members/lt.alberel.messenger.activity.BaseActivity",
      "members/lt.alberel.messenger.activity.LoginActivity",
      "members/lt.alberel.messenger.activity.MainActivity",
      "members/lt.alberel.messenger.activity.ChatActivity",
      "members/lt.alberel.messenger.fragment.BaseFragment",
      "members/lt.alberel.messenger.fragment.SplashFragment",
      "members/lt.alberel.messenger.fragment.LoginFragment",
      "members/lt.alberel.messenger.fragment.ContactsFragment",
      "members/lt.alberel.messenger.fragment.ConversationsFragment",
      "members/lt.alberel.messenger.fragment.ForgotFragment",
      "members/lt.alberel.messenger.fragment.RegisterFragment",
      "members/lt.alberel.messenger.fragment.ChatFragment",
      "members/lt.alberel.messenger.fragment.ProfileFragment",
      "members/lt.alberel.messenger.fragment.SettingsFragment",
      "members/lt.alberel.messenger.fragment.LogoutDialogFragment",
      "members/lt.alberel.messenger.service.RegistrationIntentService",
      "members/lt.alberel.messenger.fragment.DatePickerDialogFragment",
      "members/lt.alberel.messenger.fragment.MembershipDialogFragment",
      "members/lt.alberel.messenger.sync.SyncService",
  };

  /**
   * Empty because the module asks for no static field injection.
   */
  private static final Class<?>[] STATIC_INJECTIONS = {
  };

  /**
   * Puts ApiModule into the same graph whenever this module is used, matching the includes
   * attribute on AndroidModule.
   */
  private static final Class<?>[] INCLUDES = {
      ApiModule.class,
  };

  public AndroidModule$$ModuleAdapter() {
    // The arguments are, in order: module class, injects, static injections, overrides=false,
    // includes, complete=false and library=true. complete=false exempts the module from the check
    // that all of its dependencies are met within it, and library=true stops unused bindings from
    // being reported.
    super(AndroidModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }

  /**
   * There is no newModule override here, so the graph cannot build AndroidModule by itself and the
   * module instance has to come from the caller. This fits AndroidModule's constructor, which
   * needs the application.
   */
  @Override
  public void getBindings(BindingsGroup map, AndroidModule module) {
    // The key carries the qualifier in the form "@Annotation()/type", so a request for a plain,
    // unqualified Context does not match this binding.
    map.contributeProvidesBinding("@lt.alberel.messenger.module.AndroidModule$AppContextQualifier()/android.content.Context", new ProvideApplicationContextProvidesAdapter(module));
    map.contributeProvidesBinding("android.media.AudioManager", new ProvideAudioManagerProvidesAdapter(module));
    map.contributeProvidesBinding("android.os.Vibrator", new ProvideVibratorProvidesAdapter(module));
    map.contributeProvidesBinding("@lt.alberel.messenger.module.AndroidModule$AccountManagerQualifier()/android.accounts.AccountManager", new ProvideAccountManagerProvidesAdapter(module));
    map.contributeProvidesBinding("android.view.inputmethod.InputMethodManager", new ProvideInputMethodManagerProvidesAdapter(module));
    // This is the only binding here whose adapter is registered as a singleton.
    map.contributeProvidesBinding("lt.alberel.messenger.utils.ComplexPreferences", new ProvideComplexPreferencesProvidesAdapter(module));
  }

  public static final class ProvideApplicationContextProvidesAdapter extends ProvidesBinding<Context>
      implements Provider<Context> {
    private final AndroidModule module;

    public ProvideApplicationContextProvidesAdapter(AndroidModule module) {
      // The arguments are key, singleton=false, module class name and provider method name.
      // Because singleton is false, every get calls the module method again.
      super("@lt.alberel.messenger.module.AndroidModule$AppContextQualifier()/android.content.Context", false, "lt.alberel.messenger.module.AndroidModule", "provideApplicationContext");
      this.module = module;
      // Marks the binding as a library binding, so the graph does not report it if nothing uses
      // it.
      setLibrary(true);
    }

    @Override
    public Context get() {
      return module.provideApplicationContext();
    }
  }

  public static final class ProvideAudioManagerProvidesAdapter extends ProvidesBinding<AudioManager>
      implements Provider<AudioManager> {
    private final AndroidModule module;

    public ProvideAudioManagerProvidesAdapter(AndroidModule module) {
      super("android.media.AudioManager", false, "lt.alberel.messenger.module.AndroidModule", "provideAudioManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public AudioManager get() {
      // The binding is not a singleton, so every injection calls getSystemService again through
      // the module.
      return module.provideAudioManager();
    }
  }

  public static final class ProvideVibratorProvidesAdapter extends ProvidesBinding<Vibrator>
      implements Provider<Vibrator> {
    private final AndroidModule module;

    public ProvideVibratorProvidesAdapter(AndroidModule module) {
      super("android.os.Vibrator", false, "lt.alberel.messenger.module.AndroidModule", "provideVibrator");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public Vibrator get() {
      return module.provideVibrator();
    }
  }

  public static final class ProvideAccountManagerProvidesAdapter extends ProvidesBinding<AccountManager>
      implements Provider<AccountManager> {
    private final AndroidModule module;

    public ProvideAccountManagerProvidesAdapter(AndroidModule module) {
      super("@lt.alberel.messenger.module.AndroidModule$AccountManagerQualifier()/android.accounts.AccountManager", false, "lt.alberel.messenger.module.AndroidModule", "provideAccountManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public AccountManager get() {
      return module.provideAccountManager();
    }
  }

  public static final class ProvideInputMethodManagerProvidesAdapter extends ProvidesBinding<InputMethodManager>
      implements Provider<InputMethodManager> {
    private final AndroidModule module;

    public ProvideInputMethodManagerProvidesAdapter(AndroidModule module) {
      super("android.view.inputmethod.InputMethodManager", false, "lt.alberel.messenger.module.AndroidModule", "provideInputMethodManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public InputMethodManager get() {
      return module.provideInputMethodManager();
    }
  }

  public static final class ProvideComplexPreferencesProvidesAdapter extends ProvidesBinding<ComplexPreferences>
      implements Provider<ComplexPreferences> {
    private final AndroidModule module;

    public ProvideComplexPreferencesProvidesAdapter(AndroidModule module) {
      // singleton=true mirrors @Singleton on provideComplexPreferences. The graph keeps the first
      // result, so every injection shares one ComplexPreferences.
      super("lt.alberel.messenger.utils.ComplexPreferences", true, "lt.alberel.messenger.module.AndroidModule", "provideComplexPreferences");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public ComplexPreferences get() {
      return module.provideComplexPreferences();
    }
  }
}
