/*
 * Binds the registration screen's views to a RegisterFragment's fields and hooks up two click
 * handlers, acting as the ButterKnife.Injector for that type. inject looks up each view by
 * resource id in source, casts it to the field's declared type and assigns it. The birthday field
 * and the register button also get debounced click listeners that call back into the fragment.
 * reset nulls the same fields, so inject must run again before any of them is read.
 */
package lt.alberel.messenger.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selvevik.pxm.R;


public class RegisterFragment$$ViewInjector<T extends RegisterFragment> implements ButterKnife.Injector<T> {
  /**
   * Each pair of calls follows the same pattern: findRequiredView fails with the description
   * string if the id is missing from source, and castView converts the found View to the target
   * field's type. The local view is reused as a scratch holder for each lookup.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvTitle_RegisterFragment, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tvTitle_RegisterFragment, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tvUsername_RegisterFragment, "field 'tvUsername'");
    target.tvUsername = finder.castView(view, R.id.tvUsername_RegisterFragment, "field 'tvUsername'");
    view = finder.findRequiredView(source, R.id.etUsername_RegisterFragment, "field 'etUsername'");
    target.etUsername = finder.castView(view, R.id.etUsername_RegisterFragment, "field 'etUsername'");
    view = finder.findRequiredView(source, R.id.tvEmail_RegisterFragment, "field 'tvEmail'");
    target.tvEmail = finder.castView(view, R.id.tvEmail_RegisterFragment, "field 'tvEmail'");
    view = finder.findRequiredView(source, R.id.etEmail_RegisterFragment, "field 'etEmail'");
    target.etEmail = finder.castView(view, R.id.etEmail_RegisterFragment, "field 'etEmail'");
    view = finder.findRequiredView(source, R.id.tvPassword_RegisterFragment, "field 'tvPassword'");
    target.tvPassword = finder.castView(view, R.id.tvPassword_RegisterFragment, "field 'tvPassword'");
    view = finder.findRequiredView(source, R.id.etPassword_RegisterFragment, "field 'etPassword'");
    target.etPassword = finder.castView(view, R.id.etPassword_RegisterFragment, "field 'etPassword'");
    view = finder.findRequiredView(source, R.id.tvRepeatPassword_RegisterFragment, "field 'tvRepeatPassword'");
    target.tvRepeatPassword = finder.castView(view, R.id.tvRepeatPassword_RegisterFragment, "field 'tvRepeatPassword'");
    view = finder.findRequiredView(source, R.id.etRepeatPassword_RegisterFragment, "field 'etRepeatPassword'");
    target.etRepeatPassword = finder.castView(view, R.id.etRepeatPassword_RegisterFragment, "field 'etRepeatPassword'");
    view = finder.findRequiredView(source, R.id.tvCountry_RegisterFragment, "field 'tvCountry'");
    target.tvCountry = finder.castView(view, R.id.tvCountry_RegisterFragment, "field 'tvCountry'");
    view = finder.findRequiredView(source, R.id.ddvCountry_RegisterFragment, "field 'ddvCountry'");
    target.ddvCountry = finder.castView(view, R.id.ddvCountry_RegisterFragment, "field 'ddvCountry'");
    view = finder.findRequiredView(source, R.id.tvCity_RegisterFragment, "field 'tvCity'");
    target.tvCity = finder.castView(view, R.id.tvCity_RegisterFragment, "field 'tvCity'");
    view = finder.findRequiredView(source, R.id.ddvCity_RegisterFragment, "field 'ddvCity'");
    target.ddvCity = finder.castView(view, R.id.ddvCity_RegisterFragment, "field 'ddvCity'");
    view = finder.findRequiredView(source, R.id.etOtherCity_RegisterFragment, "field 'etOtherCity'");
    target.etOtherCity = finder.castView(view, R.id.etOtherCity_RegisterFragment, "field 'etOtherCity'");
    view = finder.findRequiredView(source, R.id.tvBirthday_RegisterFragment, "field 'tvBirthday'");
    target.tvBirthday = finder.castView(view, R.id.tvBirthday_RegisterFragment, "field 'tvBirthday'");
    // The description names both the field and the click method, so a missing view reports both
    // bindings in its error.
    view = finder.findRequiredView(source, R.id.etBirthday_RegisterFragment, "field 'etBirthday' and method 'onBirthdayClick'");
    target.etBirthday = finder.castView(view, R.id.etBirthday_RegisterFragment, "field 'etBirthday'");
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
    // opens one date picker rather than two. target is final so that the anonymous listener can
    // capture it.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onBirthdayClick();
        }
      });
    view = finder.findRequiredView(source, R.id.tvSex_RegisterFragment, "field 'tvSex'");
    target.tvSex = finder.castView(view, R.id.tvSex_RegisterFragment, "field 'tvSex'");
    view = finder.findRequiredView(source, R.id.ddvSex_RegisterFragment, "field 'ddvSex'");
    target.ddvSex = finder.castView(view, R.id.ddvSex_RegisterFragment, "field 'ddvSex'");
    view = finder.findRequiredView(source, R.id.tvGender_RegisterFragment, "field 'tvGender'");
    target.tvGender = finder.castView(view, R.id.tvGender_RegisterFragment, "field 'tvGender'");
    view = finder.findRequiredView(source, R.id.ddvGender_RegisterFragment, "field 'ddvGender'");
    target.ddvGender = finder.castView(view, R.id.ddvGender_RegisterFragment, "field 'ddvGender'");
    view = finder.findRequiredView(source, R.id.svMain, "field 'svMain'");
    target.svMain = finder.castView(view, R.id.svMain, "field 'svMain'");
    // Same dual binding as the birthday field: the button is stored in btnRegister and its clicks
    // are routed to onRegisterClick.
    view = finder.findRequiredView(source, R.id.btnRegister_RegisterFragment, "field 'btnRegister' and method 'onRegisterClick'");
    target.btnRegister = finder.castView(view, R.id.btnRegister_RegisterFragment, "field 'btnRegister'");
    // Debouncing here keeps a double tap from starting two registration requests.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onRegisterClick();
        }
      });
  }

  /**
   * Clears every injected field, including the two that carry click listeners. The listeners
   * themselves are left on the views; only the fragment's references are dropped.
   */
  @Override public void reset(T target) {
    target.tvTitle = null;
    target.tvUsername = null;
    target.etUsername = null;
    target.tvEmail = null;
    target.etEmail = null;
    target.tvPassword = null;
    target.etPassword = null;
    target.tvRepeatPassword = null;
    target.etRepeatPassword = null;
    target.tvCountry = null;
    target.ddvCountry = null;
    target.tvCity = null;
    target.ddvCity = null;
    target.etOtherCity = null;
    target.tvBirthday = null;
    target.etBirthday = null;
    target.tvSex = null;
    target.ddvSex = null;
    target.tvGender = null;
    target.ddvGender = null;
    target.svMain = null;
    target.btnRegister = null;
  }
}
