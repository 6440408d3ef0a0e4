/*
 * Binds the four views of the password restore layout onto a ForgotFragment and connects the
 * restore button to its onRestoreClick handler. inject fills the fields and attaches the listener,
 * and reset clears the fields again.
 */
package lt.alberel.messenger.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selvevik.pxm.R;


public class ForgotFragment$$ViewInjector<T extends ForgotFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.etEmail_ForgotFragment, "field 'etEmail'");
    target.etEmail = finder.castView(view, R.id.etEmail_ForgotFragment, "field 'etEmail'");
    view = finder.findRequiredView(source, R.id.tvTitle_ForgotFragment, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tvTitle_ForgotFragment, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tvEmail_ForgotFragment, "field 'tvEmail'");
    target.tvEmail = finder.castView(view, R.id.tvEmail_ForgotFragment, "field 'tvEmail'");
    // Fails with this description if the button id is missing from the inflated view.
    view = finder.findRequiredView(source, R.id.btnRestore_ForgotFragment, "field 'btnRestore' and method 'onRestoreClick'");
    target.btnRestore = finder.castView(view, R.id.btnRestore_ForgotFragment, "field 'btnRestore'");
    // ButterKnife's debouncing listener ignores further clicks that arrive while one is already
    // being handled, so a quick double tap sends a single restore request.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onRestoreClick();
        }
      });
  }

  /**
   * Only the view fields are nulled here; the button keeps its click listener.
   */
  @Override public void reset(T target) {
    target.etEmail = null;
    target.tvTitle = null;
    target.tvEmail = null;
    target.btnRestore = null;
  }
}
