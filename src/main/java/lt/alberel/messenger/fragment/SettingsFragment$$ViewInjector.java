/*
 * Binds the settings layout's views into a SettingsFragment's fields and later releases them.
 * inject looks up each id in the given source, fails if any is absent, casts the view to the
 * field's type and stores it. It also routes the logout button's clicks to the fragment's
 * onLogoutClick. reset nulls the same fields so the fragment holds no references to a discarded
 * view hierarchy. SettingsFragment starts inject through ButterKnife.inject in onCreateView,
 * before any of its setup methods read these fields.
 */
package lt.alberel.messenger.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selvevik.pxm.R;


/**
 * T is bounded by SettingsFragment so the field writes and the onLogoutClick call compile against
 * its package-visible members.
 */
public class SettingsFragment$$ViewInjector<T extends lt.alberel.messenger.fragment.SettingsFragment> implements ButterKnife.Injector<T> {
  /**
   * source is whatever was passed to ButterKnife.inject, here the inflated settings root. Each
   * findRequiredView throws when its id is missing, and the quoted description names the field in
   * the message, so a layout lacking any of these seventeen ids fails at binding rather than later
   * with a null field.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ivAvatar_SettingsFragment, "field 'ivAvatar'");
    target.ivAvatar = finder.castView(view, R.id.ivAvatar_SettingsFragment, "field 'ivAvatar'");
    view = finder.findRequiredView(source, R.id.tvName_SettingsFragment, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tvName_SettingsFragment, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.tvNotifications_SettingsFragment, "field 'tvNotifications'");
    target.tvNotifications = finder.castView(view, R.id.tvNotifications_SettingsFragment, "field 'tvNotifications'");
    view = finder.findRequiredView(source, R.id.cbNotifications_SettingsFragment, "field 'cbNotifications'");
    target.cbNotifications = finder.castView(view, R.id.cbNotifications_SettingsFragment, "field 'cbNotifications'");
    view = finder.findRequiredView(source, R.id.tvSound_SettingsFragment, "field 'tvSound'");
    target.tvSound = finder.castView(view, R.id.tvSound_SettingsFragment, "field 'tvSound'");
    view = finder.findRequiredView(source, R.id.cbSound_SettingsFragment, "field 'cbSound'");
    target.cbSound = finder.castView(view, R.id.cbSound_SettingsFragment, "field 'cbSound'");
    view = finder.findRequiredView(source, R.id.tvVibrate_SettingsFragment, "field 'tvVibrate'");
    target.tvVibrate = finder.castView(view, R.id.tvVibrate_SettingsFragment, "field 'tvVibrate'");
    view = finder.findRequiredView(source, R.id.cbVibrate_SettingsFragment, "field 'cbVibrate'");
    target.cbVibrate = finder.castView(view, R.id.cbVibrate_SettingsFragment, "field 'cbVibrate'");
    view = finder.findRequiredView(source, R.id.tvLights_SettingsFragment, "field 'tvLights'");
    target.tvLights = finder.castView(view, R.id.tvLights_SettingsFragment, "field 'tvLights'");
    view = finder.findRequiredView(source, R.id.cbLights_SettingsFragment, "field 'cbLights'");
    target.cbLights = finder.castView(view, R.id.cbLights_SettingsFragment, "field 'cbLights'");
    view = finder.findRequiredView(source, R.id.ddvHistory_SettingsFragment, "field 'ddvHistory'");
    target.ddvHistory = finder.castView(view, R.id.ddvHistory_SettingsFragment, "field 'ddvHistory'");
    // One view serves both a field and a click method, so its description names both.
    view = finder.findRequiredView(source, R.id.btnLogout_SettingsFragment, "field 'btnLogout' and method 'onLogoutClick'");
    target.btnLogout = finder.castView(view, R.id.btnLogout_SettingsFragment, "field 'btnLogout'");
    // The listener goes on the same view object just stored in btnLogout. The debouncing listener
    // drops repeat clicks that arrive in quick succession, so a double tap opens one logout
    // dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onLogoutClick();
      }
    });
    // These ids don't follow the _SettingsFragment pattern, so the field-to-id pairing here can't
    // be read from the names alone.
    view = finder.findRequiredView(source, R.id.seekBarDistance, "field 'distanceBar'");
    target.distanceBar = finder.castView(view, R.id.seekBarDistance, "field 'distanceBar'");
    view = finder.findRequiredView(source, R.id.rangeSeekbar, "field 'rangeSeekBar'");
    target.rangeSeekBar = finder.castView(view, R.id.rangeSeekbar, "field 'rangeSeekBar'");
    view = finder.findRequiredView(source, R.id.age_range, "field 'ageRange'");
    target.ageRange = finder.castView(view, R.id.age_range, "field 'ageRange'");
    view = finder.findRequiredView(source, R.id.selectedGender, "field 'selectedGender'");
    target.selectedGender = finder.castView(view, R.id.selectedGender, "field 'selectedGender'");
    view = finder.findRequiredView(source, R.id.selectedDistance, "field 'selectedDistance'");
    target.selectedDistance = finder.castView(view, R.id.selectedDistance, "field 'selectedDistance'");
  }

  /**
   * Nulls every field inject set, but the click listener stays attached to the button view. Until
   * inject runs again, none of the fragment's setup methods may run, since each dereferences these
   * fields.
   */
  @Override public void reset(T target) {
    target.ivAvatar = null;
    target.tvName = null;
    target.tvNotifications = null;
    target.cbNotifications = null;
    target.tvSound = null;
    target.cbSound = null;
    target.tvVibrate = null;
    target.cbVibrate = null;
    target.tvLights = null;
    target.cbLights = null;
    target.ddvHistory = null;
    target.btnLogout = null;
    target.distanceBar = null;
    target.rangeSeekBar = null;
    target.ageRange = null;
    target.selectedGender = null;
    target.selectedDistance = null;
  }
}
