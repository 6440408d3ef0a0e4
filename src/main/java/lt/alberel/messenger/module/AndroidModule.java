/*
 * Supplies Android system objects and the application context to a Dagger 1 graph that also pulls
 * in ApiModule. The module holds the application it was built with, and every provider reads from
 * it. The context is returned as is, four system services are looked up through getSystemService
 * on each request, and ComplexPreferences is built once and shared. Context and AccountManager are
 * bound only under qualifiers, so consumers must use the same annotation to get a match.
 */
package lt.alberel.messenger.module;

import android.accounts.AccountManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;
import android.view.inputmethod.InputMethodManager;

import dagger.Provides;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;
import javax.inject.Singleton;

import lt.alberel.messenger.AlberelApplication;
import lt.alberel.messenger.activity.BaseActivity;
import lt.alberel.messenger.activity.ChatActivity;
import lt.alberel.messenger.activity.LoginActivity;
import lt.alberel.messenger.activity.MainActivity;
import lt.alberel.messenger.fragment.BaseFragment;
import lt.alberel.messenger.fragment.ChatFragment;
import lt.alberel.messenger.fragment.ContactsFragment;
import lt.alberel.messenger.fragment.ConversationsFragment;
import lt.alberel.messenger.fragment.DatePickerDialogFragment;
import lt.alberel.messenger.fragment.ForgotFragment;
import lt.alberel.messenger.fragment.LoginFragment;
import lt.alberel.messenger.fragment.LogoutDialogFragment;
import lt.alberel.messenger.fragment.MembershipDialogFragment;
import lt.alberel.messenger.fragment.ProfileFragment;
import lt.alberel.messenger.fragment.RegisterFragment;
import lt.alberel.messenger.fragment.SettingsFragment;
import lt.alberel.messenger.fragment.SplashFragment;
import lt.alberel.messenger.service.RegistrationIntentService;
import lt.alberel.messenger.sync.SyncService;
import lt.alberel.messenger.utils.ComplexPreferences;

/**
 * complete=false and library=true let the module depend on keys it does not bind and keep unused
 * bindings without validation errors. The injects list names every class the graph may inject
 * into. includes adds ApiModule, whose bindings request the context and account-manager keys bound
 * here.
 */
@dagger.Module(
    complete = false, library = true,

    injects = {
            BaseActivity.class,
            LoginActivity.class,
            MainActivity.class,
            ChatActivity.class,

            BaseFragment.class,
            SplashFragment.class,
            LoginFragment.class,
            ContactsFragment.class,
            ConversationsFragment.class,
            ForgotFragment.class,
            RegisterFragment.class,
            ChatFragment.class,
            ProfileFragment.class,
            SettingsFragment.class,
            LogoutDialogFragment.class,

            RegistrationIntentService.class,

            DatePickerDialogFragment.class,
            MembershipDialogFragment.class,

            SyncService.class

    },
    includes = ApiModule.class
)
public class AndroidModule {

    // The application that every provider reads from. It is set once in the constructor and kept
    // for the module's lifetime.
    private final AlberelApplication mApplication;

    /**
     * Creates the module for the given application.
     *
     * @param application application context
     */
    public AndroidModule(final AlberelApplication application) {
        mApplication = application;
    }

    /**
     * Annotation used when getting the application context.
     */
    @Qualifier
    @Retention(RetentionPolicy.RUNTIME)
    public @interface AppContextQualifier {
    }

    /**
     * Provides the application context through dependency injections.
     *
     * @return application context
     */
    @Provides
    @AppContextQualifier
    Context provideApplicationContext() {
        // Returns the application object itself as the Context, not a context derived from it.
        return mApplication;
    }

    /**
     * Provides the audio manager.
     *
     * @return audio manager
     */
    @Provides
    AudioManager provideAudioManager() {
        // The result of getSystemService is cast to the expected type. If it returns null, the
        // cast still succeeds and null is injected.
        return (AudioManager) mApplication.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Provides the vibrator.
     *
     * @return vibrator
     */
    @Provides
    Vibrator provideVibrator() {
        return (Vibrator) mApplication.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Annotation used when getting the account manager.
     */
    @Qualifier
    @Retention(RetentionPolicy.RUNTIME)
    public @interface AccountManagerQualifier {
    }

    /**
     * Provides the account manager.
     *
     * @return account manager
     */
    @Provides
    @AccountManagerQualifier
    AccountManager provideAccountManager() {
        // Bound under AccountManagerQualifier, which is the key that ApiModule's controller
        // binding requests.
        return (AccountManager) mApplication.getSystemService(Context.ACCOUNT_SERVICE);
    }

    /**
     * Provides the InputMethodManager.
     *
     * @return input method manager
     */
    @Provides
    InputMethodManager provideInputMethodManager() {
        return (InputMethodManager) mApplication.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Provides the ComplexPreferences object.
     *
     * @return ComplexPreferences object
     */
    @Provides @Singleton
    ComplexPreferences provideComplexPreferences() {
        // @Singleton makes the graph call this only once. ApiModule reads preferences through its
        // own getDefaultComplexPreferences calls, not through this binding.
        return ComplexPreferences.getDefaultComplexPreferences(mApplication);
    }
}
