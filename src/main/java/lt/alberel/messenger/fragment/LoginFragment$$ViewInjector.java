/*
 * Binds each view of the login layout to its LoginFragment field by resource id, and connects the
 * forgot-password, login and register views to the fragment's click methods through debouncing
 * listeners. inject assigns eleven fields, and reset sets the same eleven back to null.
 */
package lt.alberel.messenger.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selvevik.pxm.R;

/**
 * T is bounded by LoginFragment so that its package-private view fields can be assigned directly
 * from this same package.
 */
public class LoginFragment$$ViewInjector<T extends lt.alberel.messenger.fragment.LoginFragment> implements ButterKnife.Injector<T> {
  /**
   * target is final so the anonymous click listeners below can call its methods.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup; each listener is attached before view is reassigned,
    // so it lands on the right view.
    View view;
    // findRequiredView fails with the quoted description when the id is absent from the layout,
    // instead of leaving a null field.
    view = finder.findRequiredView(source, R.id.tvTitle_LoginFragment, "field 'tvTitle'");
    // castView converts the found view to the field's declared type, reporting the same
    // description if the types do not match.
    target.tvTitle = finder.castView(view, R.id.tvTitle_LoginFragment, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tvUsername_LoginFragment, "field 'tvUsername'");
    target.tvUsername = finder.castView(view, R.id.tvUsername_LoginFragment, "field 'tvUsername'");
    view = finder.findRequiredView(source, R.id.etLogin_LoginFragment, "field 'etLogin'");
    target.etLogin = finder.castView(view, R.id.etLogin_LoginFragment, "field 'etLogin'");
    view = finder.findRequiredView(source, R.id.tvPassword_LoginFragment, "field 'tvPassword'");
    target.tvPassword = finder.castView(view, R.id.tvPassword_LoginFragment, "field 'tvPassword'");
    view = finder.findRequiredView(source, R.id.etPassword_LoginFragment, "field 'etPassword'");
    target.etPassword = finder.castView(view, R.id.etPassword_LoginFragment, "field 'etPassword'");
    // This view is both stored in a field and given a click handler, so the description names
    // both.
    view = finder.findRequiredView(source, R.id.tvForgotPassword_LoginFragment, "field 'tvForgotPassword' and method 'onForgotPasswordClick'");
    target.tvForgotPassword = finder.castView(view, R.id.tvForgotPassword_LoginFragment, "field 'tvForgotPassword'");
    // The debouncing listener drops rapid repeated clicks before forwarding to the fragment
    // method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onForgotPasswordClick();
      }
    });
    view = finder.findRequiredView(source, R.id.tvRememberMe_LoginFragment, "field 'tvRememberMe'");
    target.tvRememberMe = finder.castView(view, R.id.tvRememberMe_LoginFragment, "field 'tvRememberMe'");
    view = finder.findRequiredView(source, R.id.chkRememberMe_LoginFragment, "field 'chkRememberMe'");
    target.chkRememberMe = finder.castView(view, R.id.chkRememberMe_LoginFragment, "field 'chkRememberMe'");
    view = finder.findRequiredView(source, R.id.btnLogin_LoginFragment, "field 'btnLogin' and method 'onLoginButtonClick'");
    target.btnLogin = finder.castView(view, R.id.btnLogin_LoginFragment, "field 'btnLogin'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onLoginButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.tvDontHaveAccount_LoginFragment, "field 'tvDontHaveAccount'");
    target.tvDontHaveAccount = finder.castView(view, R.id.tvDontHaveAccount_LoginFragment, "field 'tvDontHaveAccount'");
    view = finder.findRequiredView(source, R.id.btnRegister_LoginFragment, "field 'btnRegister' and method 'onRegisterClick'");
    target.btnRegister = finder.castView(view, R.id.btnRegister_LoginFragment, "field 'btnRegister'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onRegisterClick();
      }
    });
  }

  /**
   * Clears exactly the fields inject set, so the fragment holds no views from a discarded layout.
   */
  @Override public void reset(T target) {
    target.tvTitle = null;
    target.tvUsername = null;
    target.etLogin = null;
    target.tvPassword = null;
    target.etPassword = null;
    target.tvForgotPassword = null;
    target.tvRememberMe = null;
    target.chkRememberMe = null;
    target.btnLogin = null;
    target.tvDontHaveAccount = null;
    target.btnRegister = null;
  }
}
