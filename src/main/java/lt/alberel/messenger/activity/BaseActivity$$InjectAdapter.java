/*
 * Supplies BaseActivity instances and fills their three injected fields for the dependency graph.
 * attach must run first to look up the bindings by type key. getDependencies then reports them as
 * member dependencies, and get or injectMembers copies each binding's value into the matching
 * field.
 */
package lt.alberel.messenger.activity;

import android.media.AudioManager;
import android.os.Vibrator;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import lt.alberel.messenger.utils.ComplexPreferences;

public final class BaseActivity$$InjectAdapter extends Binding<BaseActivity>
        implements Provider<BaseActivity>, MembersInjector<BaseActivity> {
    private Binding<ComplexPreferences> preferences;
    private Binding<AudioManager> audioManager;
    private Binding<Vibrator> vibrator;

    public BaseActivity$$InjectAdapter() {
        // NOT_SINGLETON means each get() builds a new BaseActivity; the second key is the members
        // key used for field injection.
        super(
                "lt.alberel.messenger.activity.BaseActivity",
                "members/lt.alberel.messenger.activity.BaseActivity",
                NOT_SINGLETON,
                BaseActivity.class);
    }

    @Override public void attach(Linker linker) {
        preferences = (Binding<ComplexPreferences>) linker.requestBinding("lt.alberel.messenger.utils.ComplexPreferences",
                BaseActivity.class, getClass().getClassLoader());
        audioManager = (Binding<AudioManager>) linker.requestBinding("android.media.AudioManager", BaseActivity.class, getClass().getClassLoader());
        vibrator = (Binding<Vibrator>) linker.requestBinding("android.os.Vibrator", BaseActivity.class, getClass().getClassLoader());
    }

    /**
     * Nothing goes into getBindings because construction takes no arguments; all three
     * dependencies are field injections.
     */
    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(preferences);
        injectMembersBindings.add(audioManager);
        injectMembersBindings.add(vibrator);
    }

    @Override public BaseActivity get() {
        BaseActivity result = new BaseActivity();
        injectMembers(result);
        return result;
    }

    /**
     * Relies on attach having run; otherwise the binding fields are still null.
     */
    @Override public void injectMembers(BaseActivity object) {
        object.preferences = preferences.get();
        object.audioManager = audioManager.get();
        object.vibrator = vibrator.get();
    }
}
