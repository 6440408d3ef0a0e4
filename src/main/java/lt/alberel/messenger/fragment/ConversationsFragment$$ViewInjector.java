/*
 * Binds three views from the conversations layout onto a ConversationsFragment and routes list row
 * taps to its onContactsItemClick handler. The fragment's fields are filled by inject, and reset
 * sets them back to null.
 */
package lt.alberel.messenger.fragment;

import android.view.View;
import android.widget.AdapterView;

import butterknife.ButterKnife;

import com.selvevik.pxm.R;

public class ConversationsFragment$$ViewInjector<T extends ConversationsFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the layout, and this description names
    // both the field and the click method in that failure.
    view = finder.findRequiredView(source, R.id.lvConversations, "field 'lvConversations' and method 'onContactsItemClick'");
    target.lvConversations = finder.castView(view, R.id.lvConversations, "field 'lvConversations'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          // Only the row position is passed on, and the parent view, row view and row id are
          // dropped.
          target.onContactsItemClick(p2);
        }
      });
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.tvTopBar_ConversationsFragment, "field 'tvTopBar'");
    target.tvTopBar = finder.castView(view, R.id.tvTopBar_ConversationsFragment, "field 'tvTopBar'");
  }

  /**
   * Clears only the fields set by inject, while the item click listener stays attached to the list
   * view itself.
   */
  @Override public void reset(T target) {
    target.lvConversations = null;
    target.progressBar = null;
    target.tvTopBar = null;
  }
}
