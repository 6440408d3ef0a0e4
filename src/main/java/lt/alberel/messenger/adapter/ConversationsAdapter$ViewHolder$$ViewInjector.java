package lt.alberel.messenger.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.selvevik.pxm.R;

import lt.alberel.messenger.widget.SmiledTextView;

/**
 * Finds all six ViewHolder views by id. Each one must exist in the layout, and castView fails on a
 * type mismatch; for example, tvContent must be a SmiledTextView.
 */
public class ConversationsAdapter$ViewHolder$$ViewInjector<T extends ConversationsAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ivAvatar, "field 'ivAvatar'");
    target.ivAvatar = finder.castView(view, R.id.ivAvatar, "field 'ivAvatar'");
    view = finder.findRequiredView(source, R.id.ivStatus, "field 'ivStatus'");
    target.ivStatus = finder.castView(view, R.id.ivStatus, "field 'ivStatus'");
    view = finder.findRequiredView(source, R.id.tvName, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tvName, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.tvDate, "field 'tvDate'");
    target.tvDate = finder.castView(view, R.id.tvDate, "field 'tvDate'");
    view = finder.findRequiredView(source, R.id.tvContent, "field 'tvContent'");
    target.tvContent = finder.castView(view, R.id.tvContent, "field 'tvContent'");
    view = finder.findRequiredView(source, R.id.tvUnReadMsgCount, "field 'tvUnReadMsgCount'");
    target.tvUnReadMsgCount = finder.castView(view, R.id.tvUnReadMsgCount, "field 'tvUnReadMsgCount'");
  }

  /**
   * Releases the references to all six views.
   */
  @Override public void reset(T target) {
    target.ivAvatar = null;
    target.ivStatus = null;
    target.tvName = null;
    target.tvDate = null;
    target.tvContent = null;
    target.tvUnReadMsgCount = null;
  }
}
