/*
 * Binds the membership dialog's message view and button onto the fragment's fields, and reset
 * nulls both fields. Both ids are required, so injection fails if either is missing from the
 * layout.
 */
package lt.alberel.messenger.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.selvevik.pxm.R;

public class MembershipDialogFragment$$ViewInjector<T extends lt.alberel.messenger.fragment.MembershipDialogFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvConfirm_MembershipDialogFragment, "field 'tvConfirm'");
    target.tvConfirm = finder.castView(view, R.id.tvConfirm_MembershipDialogFragment, "field 'tvConfirm'");
    view = finder.findRequiredView(source, R.id.btnConfirm_MembershipFragmentDialog, "field 'btnConfirm'");
    target.btnConfirm = finder.castView(view, R.id.btnConfirm_MembershipFragmentDialog, "field 'btnConfirm'");
  }

  /**
   * Nulls both references so the fragment stops holding the views.
   */
  @Override public void reset(T target) {
    target.tvConfirm = null;
    target.btnConfirm = null;
  }
}
