/*
 * Binds the logout dialog's two text views and two buttons from an inflated layout onto the
 * fragment's fields. It routes the buttons' clicks to the fragment's logout and cancel handlers,
 * and reset clears those fields again.
 */
package lt.alberel.messenger.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selvevik.pxm.R;

public class LogoutDialogFragment$$ViewInjector<T extends lt.alberel.messenger.fragment.LogoutDialogFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvTitle_LogoutDialogFragment, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tvTitle_LogoutDialogFragment, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tvConfirm_LogoutDialogFragment, "field 'tvConfirm'");
    target.tvConfirm = finder.castView(view, R.id.tvConfirm_LogoutDialogFragment, "field 'tvConfirm'");
    // Each lookup is required, so injection fails if the layout lacks any of these ids. The quoted
    // description names the field and handler in that failure's message.
    view = finder.findRequiredView(source, R.id.btnConfirm_LogoutFragmentDialog, "field 'btnConfirm' and method 'onLogoutClick'");
    target.btnConfirm = finder.castView(view, R.id.btnConfirm_LogoutFragmentDialog, "field 'btnConfirm'");
    // The debouncing listener ignores rapid repeat taps, so a quick double tap reaches
    // onLogoutClick once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onLogoutClick();
        }
      });
    view = finder.findRequiredView(source, R.id.btnCancel_LogoutFragmentDialog, "field 'btnCancel' and method 'onCancelClick'");
    target.btnCancel = finder.castView(view, R.id.btnCancel_LogoutFragmentDialog, "field 'btnCancel'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onCancelClick();
        }
      });
  }

  /**
   * Only the view fields are nulled. The click listeners stay attached to the views themselves.
   */
  @Override public void reset(T target) {
    target.tvTitle = null;
    target.tvConfirm = null;
    target.btnConfirm = null;
    target.btnCancel = null;
  }
}
