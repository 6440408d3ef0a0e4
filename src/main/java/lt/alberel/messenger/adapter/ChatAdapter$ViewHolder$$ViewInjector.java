/*
 * Binds the four chat row views to a ChatAdapter.ViewHolder and releases them again. inject finds
 * each view by id in source, casts it to the field's type and stores it on target. reset later
 * sets the same four fields to null, and all four ids must be present in the row layout.
 */
package lt.alberel.messenger.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.selvevik.pxm.R;

import lt.alberel.messenger.widget.SmiledTextView;

public class

ChatAdapter$ViewHolder$$ViewInjector<T extends ChatAdapter.ViewHolder> implements ButterKnife.Injector<T> {
    /**
     * findRequiredView throws when an id is missing; the quoted field name goes into that error
     * message, so a layout without one of these ids fails here rather than later when the field is
     * used.
     */
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.ivAvatar, "field 'ivAvatar'");
        target.ivAvatar = finder.castView(view, R.id.ivAvatar, "field 'ivAvatar'");
        view = finder.findRequiredView(source, R.id.ivStatus, "field 'ivStatus'");
        target.ivStatus = finder.castView(view, R.id.ivStatus, "field 'ivStatus'");
        view = finder.findRequiredView(source, R.id.tvDate, "field 'tvDate'");
        target.tvDate = finder.castView(view, R.id.tvDate, "field 'tvDate'");
        view = finder.findRequiredView(source, R.id.tvContent, "field 'tvContent'");
        target.tvContent = finder.castView(view, R.id.tvContent, "field 'tvContent'");
    }

    /**
     * Setting the fields to null drops the holder's references to the row's views.
     */
    @Override public void reset(T target) {
        target.ivAvatar = null;
        target.ivStatus = null;
        target.tvDate = null;
        target.tvContent = null;
    }
}
