/*
 * Binds MainActivity's four tab containers and their labels from the inflated layout and wires
 * each container's click to its tab handler. inject looks up every view as required, so a layout
 * lacking any of these ids fails at binding time rather than later. reset only clears the fields
 * and leaves the click listeners on the views.
 */
package lt.alberel.messenger.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selvevik.pxm.R;

public class MainActivity$$ViewInjector<T extends lt.alberel.messenger.activity.MainActivity> implements ButterKnife.Injector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The view is fetched once and used both for the field and the click listener, so the
        // description names both uses in any error message.
        view = finder.findRequiredView(source, R.id.llChatTab_MainActivity, "field 'llChatTab' and method 'onChatTabClick'");
        target.llChatTab = finder.castView(view, R.id.llChatTab_MainActivity, "field 'llChatTab'");
        // Debouncing drops a quick second tap that arrives before the main thread has handled the
        // first, so a double tap does not switch tabs twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onChatTabClick();
            }
        });
        // Labels need no listener, so they are looked up and cast in one step.
        target.tvChat = finder.castView(finder.findRequiredView(source, R.id.tvChat_MainActivity, "field 'tvChat'"), R.id.tvChat_MainActivity, "field 'tvChat'");
        view = finder.findRequiredView(source, R.id.llContactsTab_MainActivity, "field 'llContactsTab' and method 'onContactsTabClick'");
        target.llContactsTab = finder.castView(view, R.id.llContactsTab_MainActivity, "field 'llContactsTab'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onContactsTabClick();
            }
        });
        target.tvContacts = finder.castView(finder.findRequiredView(source, R.id.tvContacts_MainActivity, "field 'tvContacts'"), R.id.tvContacts_MainActivity, "field 'tvContacts'");
        view = finder.findRequiredView(source, R.id.llSettingsTab_MainActivity, "field 'llSettingsTab' and method 'onSettingsTabClick'");
        target.llSettingsTab = finder.castView(view, R.id.llSettingsTab_MainActivity, "field 'llSettingsTab'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onSettingsTabClick();
            }
        });
        target.tvSettings = finder.castView(finder.findRequiredView(source, R.id.tvSettings_MainActivity, "field 'tvSettings'"), R.id.tvSettings_MainActivity, "field 'tvSettings'");
        view = finder.findRequiredView(source, R.id.llHotline, "field 'llHotline' and method 'onHotlineTabClick'");
        target.llHotline = finder.castView(view, R.id.llHotline, "field 'llHotline'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onHotlineTabClick();
            }
        });
        target.tvHotline = finder.castView(finder.findRequiredView(source, R.id.tvHotline, "field 'tvHotline'"), R.id.tvHotline, "field 'tvHotline'");
    }

    /**
     * Sets every bound field to null so the activity no longer holds the views; MainActivity must
     * not touch them afterwards.
     */
    @Override public void reset(T target) {
        target.llChatTab = null;
        target.tvChat = null;
        target.llContactsTab = null;
        target.tvContacts = null;
        target.llSettingsTab = null;
        target.tvSettings = null;
        target.llHotline = null;
        target.tvHotline = null;
    }
}
