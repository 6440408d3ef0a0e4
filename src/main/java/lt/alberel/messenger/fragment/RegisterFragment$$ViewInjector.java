package lt.alberel.messenger.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selvevik.pxm.R;

import lt.alberel.messenger.widget.DropDownView;
import lt.alberel.messenger.widget.StyledEditText;

public class RegisterFragment$$ViewInjector<T extends RegisterFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the inflated layout. The quoted text names
    // the field in that failure message.
    view = (View) finder.findRequiredView(source, R.id.tvTitle_RegisterFragment, "field 'tvTitle'");
    target.tvTitle = (TextView) finder.castView(view, R.id.tvTitle_RegisterFragment, "field 'tvTitle'");
    view = (View) finder.findRequiredView(source, R.id.tvUsername_RegisterFragment, "field 'tvUsername'");
    target.tvUsername = (TextView) finder.castView(view, R.id.tvUsername_RegisterFragment, "field 'tvUsername'");
    view = (View) finder.findRequiredView(source, R.id.etUsername_RegisterFragment, "field 'etUsername'");
    target.etUsername = (StyledEditText) finder.castView(view, R.id.etUsername_RegisterFragment, "field 'etUsername'");
    view = (View) finder.findRequiredView(source, R.id.tvEmail_RegisterFragment, "field 'tvEmail'");
    target.tvEmail = (TextView) finder.castView(view, R.id.tvEmail_RegisterFragment, "field 'tvEmail'");
    view = (View) finder.findRequiredView(source, R.id.etEmail_RegisterFragment, "field 'etEmail'");
    target.etEmail = (StyledEditText) finder.castView(view, R.id.etEmail_RegisterFragment, "field 'etEmail'");
    view = (View) finder.findRequiredView(source, R.id.tvPassword_RegisterFragment, "field 'tvPassword'");
    target.tvPassword = (TextView) finder.castView(view, R.id.tvPassword_RegisterFragment, "field 'tvPassword'");
    view = (View) finder.findRequiredView(source, R.id.etPassword_RegisterFragment, "field 'etPassword'");
    target.etPassword = (StyledEditText) finder.castView(view, R.id.etPassword_RegisterFragment, "field 'etPassword'");
    view = (View) finder.findRequiredView(source, R.id.tvRepeatPassword_RegisterFragment, "field 'tvRepeatPassword'");
    target.tvRepeatPassword = (TextView) finder.castView(view, R.id.tvRepeatPassword_RegisterFragment, "field 'tvRepeatPassword'");
    view = (View) finder.findRequiredView(source, R.id.etRepeatPassword_RegisterFragment, "field 'etRepeatPassword'");
    target.etRepeatPassword = (StyledEditText) finder.castView(view, R.id.etRepeatPassword_RegisterFragment, "field 'etRepeatPassword'");
    view = (View) finder.findRequiredView(source, R.id.tvCountry_RegisterFragment, "field 'tvCountry'");
    target.tvCountry = (TextView) finder.castView(view, R.id.tvCountry_RegisterFragment, "field 'tvCountry'");
    view = (View) finder.findRequiredView(source, R.id.ddvCountry_RegisterFragment, "field 'ddvCountry'");
    target.ddvCountry = (DropDownView) finder.castView(view, R.id.ddvCountry_RegisterFragment, "field 'ddvCountry'");
    view = (View) finder.findRequiredView(source, R.id.tvCity_RegisterFragment, "field 'tvCity'");
    target.tvCity = (TextView) finder.castView(view, R.id.tvCity_RegisterFragment, "field 'tvCity'");
    view = (View) finder.findRequiredView(source, R.id.ddvCity_RegisterFragment, "field 'ddvCity'");
    target.ddvCity = (DropDownView) finder.castView(view, R.id.ddvCity_RegisterFragment, "field 'ddvCity'");
    view = (View) finder.findRequiredView(source, R.id.etOtherCity_RegisterFragment, "field 'etOtherCity'");
    target.etOtherCity = (StyledEditText) finder.castView(view, R.id.etOtherCity_RegisterFragment, "field 'etOtherCity'");
    view = (View) finder.findRequiredView(source, R.id.tvBirthday_RegisterFragment, "field 'tvBirthday'");
    target.tvBirthday = (TextView) finder.castView(view, R.id.tvBirthday_RegisterFragment, "field 'tvBirthday'");
    // This single lookup both binds etBirthday and attaches the onBirthdayClick handler, so the
    // field and the handler always refer to the same view.
    view = (View) finder.findRequiredView(source, R.id.etBirthday_RegisterFragment, "field 'etBirthday' and method 'onBirthdayClick'");
    target.etBirthday = (StyledEditText) finder.castView(view, R.id.etBirthday_RegisterFragment, "field 'etBirthday'");
    // DebouncingOnClickListener ignores a tap that arrives while a previous tap is still being
    // handled. This keeps two date pickers from opening at once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onBirthdayClick();
        }
      });
    view = (View) finder.findRequiredView(source, R.id.tvSex_RegisterFragment, "field 'tvSex'");
    target.tvSex = (TextView) finder.castView(view, R.id.tvSex_RegisterFragment, "field 'tvSex'");
    view = (View) finder.findRequiredView(source, R.id.ddvSex_RegisterFragment, "field 'ddvSex'");
    target.ddvSex = (DropDownView) finder.castView(view, R.id.ddvSex_RegisterFragment, "field 'ddvSex'");
    view = (View) finder.findRequiredView(source, R.id.tvGender_RegisterFragment, "field 'tvGender'");
    target.tvGender = (TextView) finder.castView(view, R.id.tvGender_RegisterFragment, "field 'tvGender'");
    view = (View) finder.findRequiredView(source, R.id.ddvGender_RegisterFragment, "field 'ddvGender'");
    target.ddvGender = (DropDownView) finder.castView(view, R.id.ddvGender_RegisterFragment, "field 'ddvGender'");
    view = (View) finder.findRequiredView(source, R.id.svMain, "field 'svMain'");
    target.svMain = (ScrollView) finder.castView(view, R.id.svMain, "field 'svMain'");
    view = (View) finder.findRequiredView(source, R.id.btnRegister_RegisterFragment, "field 'btnRegister' and method 'onRegisterClick'");
    target.btnRegister = (Button) finder.castView(view, R.id.btnRegister_RegisterFragment, "field 'btnRegister'");
    // Debouncing here keeps a quick double tap from sending two register requests.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onRegisterClick();
        }
      });
  }

  /**
   * Clears every bound field. After this runs, any code that still touches these views, such as a
   * receiver callback, would dereference null.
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
