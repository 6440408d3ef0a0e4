/*
 * Binds the chat screen's views to the fragment's fields by resource id and wires click handlers
 * that call back into the fragment. inject runs once against the inflated layout, and reset clears
 * the view fields again.
 */
package lt.alberel.messenger.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selvevik.pxm.R;


public class ChatFragment$$ViewInjector<T extends ChatFragment> implements ButterKnife.Injector<T> {
    /**
     * Each required lookup throws if the id is absent from source, so a layout missing any of
     * these views fails here at inject time rather than later. The quoted text only names the
     * field or method in that error.
     */
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.lvMessages, "field 'lvMessages'");
        target.lvMessages = finder.castView(view, R.id.lvMessages, "field 'lvMessages'");
        view = finder.findRequiredView(source, R.id.tvName_ChatFragment, "field 'tvName'");
        target.tvName = finder.castView(view, R.id.tvName_ChatFragment, "field 'tvName'");
        view = finder.findRequiredView(source, R.id.tvActive_ChatFragment, "field 'tvActive'");
        target.tvActive = finder.castView(view, R.id.tvActive_ChatFragment, "field 'tvActive'");
        view = finder.findRequiredView(source, R.id.etMessage_ChatFragment, "field 'etMessage' and method 'onMessageEditTextClick'");
        target.etMessage = finder.castView(view, R.id.etMessage_ChatFragment, "field 'etMessage'");
        // The debouncing listener drops clicks that arrive right after an earlier one, so a quick
        // double tap calls the handler only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onMessageEditTextClick();
            }
        });
        view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
        target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
        view = finder.findRequiredView(source, R.id.rlParent_ChatFragment, "field 'rlParent'");
        target.rlParent = finder.castView(view, R.id.rlParent_ChatFragment, "field 'rlParent'");
        view = finder.findRequiredView(source, R.id.rlSendMessage_ChatFragment, "field 'rlSendMessage'");
        target.rlSendMessage = finder.castView(view, R.id.rlSendMessage_ChatFragment, "field 'rlSendMessage'");
        view = finder.findRequiredView(source, R.id.ibtnSmile_ChatFragment, "field 'ibtnSmile' and method 'onSmilesViewShowClick'");
        target.ibtnSmile = finder.castView(view, R.id.ibtnSmile_ChatFragment, "field 'ibtnSmile'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onSmilesViewShowClick();
            }
        });
        view = finder.findRequiredView(source, R.id.rlTopBar_ChatFragment, "field 'rlTopBar'");
        target.rlTopBar = finder.castView(view, R.id.rlTopBar_ChatFragment, "field 'rlTopBar'");
        // This view and the next two get only a click handler and no field, so reset has nothing
        // to clear for them.
        view = finder.findRequiredView(source, R.id.llToBar_ChatFragment, "method 'onNameClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onNameClick();
            }
        });
        // Send button: sendMessage submits whatever is in the message box and then empties it.
        view = finder.findRequiredView(source, R.id.ibtnSend_ChatFragment, "method 'sendMessage'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.sendMessage();
            }
        });
        view = finder.findRequiredView(source, R.id.ibtnAttach_ChatFragment, "method 'onAttachClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onAttachClick();
            }
        });
    }

    /**
     * Only the nine view fields are nulled; the click listeners attached in inject stay on the
     * views.
     */
    public void reset(T target) {
        target.lvMessages = null;
        target.tvName = null;
        target.tvActive = null;
        target.etMessage = null;
        target.progressBar = null;
        target.rlParent = null;
        target.rlSendMessage = null;
        target.ibtnSmile = null;
        target.rlTopBar = null;
    }
}
