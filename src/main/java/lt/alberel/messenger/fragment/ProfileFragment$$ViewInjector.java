/*
 * Binds the views of ProfileFragment's layout to its fields, wires two of its buttons to fragment
 * methods, and clears those fields again on reset. inject looks up each id in the source with
 * findRequiredView, casts the result into the matching field, and for the add-friend and
 * write-message buttons attaches a listener that calls AddFriend or writeMessage. The description
 * strings name the field, and the method where there is one, for the error raised when a required
 * view is missing. reset nulls every field inject assigned, so the fragment keeps no view
 * references after teardown.
 */
package lt.alberel.messenger.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selvevik.pxm.R;

/** Generated class from Butter Knife. Do not modify! */
public class ProfileFragment$$ViewInjector<T extends lt.alberel.messenger.fragment.ProfileFragment> implements ButterKnife.Injector<T> {
  /**
   * Each lookup-and-cast pair reuses the local view variable. For the two buttons with handlers,
   * the lookup description also names the method, but the cast description names only the field.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ivAvatar_ProfileFragment, "field 'ivAvatar'");
    target.ivAvatar = finder.castView(view, R.id.ivAvatar_ProfileFragment, "field 'ivAvatar'");
    view = finder.findRequiredView(source, R.id.tvName_ProfileFragment, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tvName_ProfileFragment, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.tvActive_ProfileFragment, "field 'tvActive'");
    target.tvActive = finder.castView(view, R.id.tvActive_ProfileFragment, "field 'tvActive'");
    view = finder.findRequiredView(source, R.id.tvCountry_ProfileFragment, "field 'tvCountry'");
    target.tvCountry = finder.castView(view, R.id.tvCountry_ProfileFragment, "field 'tvCountry'");
    view = finder.findRequiredView(source, R.id.tvCountryValue_ProfileFragment, "field 'tvCountryValue'");
    target.tvCountryValue = finder.castView(view, R.id.tvCountryValue_ProfileFragment, "field 'tvCountryValue'");
    view = finder.findRequiredView(source, R.id.tvCity_ProfileFragment, "field 'tvCity'");
    target.tvCity = finder.castView(view, R.id.tvCity_ProfileFragment, "field 'tvCity'");
    view = finder.findRequiredView(source, R.id.tvCityValue_ProfileFragment, "field 'tvCityValue'");
    target.tvCityValue = finder.castView(view, R.id.tvCityValue_ProfileFragment, "field 'tvCityValue'");
    view = finder.findRequiredView(source, R.id.tvSex_ProfileFragment, "field 'tvSex'");
    target.tvSex = finder.castView(view, R.id.tvSex_ProfileFragment, "field 'tvSex'");
    view = finder.findRequiredView(source, R.id.tvSexValue_ProfileFragment, "field 'tvSexValue'");
    target.tvSexValue = finder.castView(view, R.id.tvSexValue_ProfileFragment, "field 'tvSexValue'");
    view = finder.findRequiredView(source, R.id.tvAge_ProfileFragment, "field 'tvAge'");
    target.tvAge = finder.castView(view, R.id.tvAge_ProfileFragment, "field 'tvAge'");
    view = finder.findRequiredView(source, R.id.tvAgeValue_ProfileFragment, "field 'tvAgeValue'");
    target.tvAgeValue = finder.castView(view, R.id.tvAgeValue_ProfileFragment, "field 'tvAgeValue'");
    view = finder.findRequiredView(source, R.id.btnAddFriend_ProfileFragment, "field 'btnAddFriend' and method 'AddFriend'");
    target.btnAddFriend = finder.castView(view, R.id.btnAddFriend_ProfileFragment, "field 'btnAddFriend'");
    // The listener goes on the same view object just stored in btnAddFriend.
    // DebouncingOnClickListener filters rapid repeat clicks before it calls doClick.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View clickedView
        ) {
          target.AddFriend();
        }
      });
    view = finder.findRequiredView(source, R.id.btnWriteMessage_ProfileFragment, "field 'btnWriteMessage' and method 'writeMessage'");
    target.btnWriteMessage = finder.castView(view, R.id.btnWriteMessage_ProfileFragment, "field 'btnWriteMessage'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View clickedView
        ) {
          target.writeMessage();
        }
      });
    // The report and block buttons get no listener here; ProfileFragment sets their click handling
    // itself in reportWorker.
    view = finder.findRequiredView(source, R.id.btnReportUser, "field 'btnReportUser'");
    target.btnReportUser = finder.castView(view, R.id.btnReportUser, "field 'btnReportUser'");
    view = finder.findRequiredView(source, R.id.btnBlockUser, "field 'btnBlockUser'");
    target.btnBlockUser = finder.castView(view, R.id.btnBlockUser, "field 'btnBlockUser'");
  }

  /**
   * Nulls the same fifteen fields that inject sets. The click listeners stay attached to the views
   * themselves.
   */
  @Override public void reset(T target) {
    target.ivAvatar = null;
    target.tvName = null;
    target.tvActive = null;
    target.tvCountry = null;
    target.tvCountryValue = null;
    target.tvCity = null;
    target.tvCityValue = null;
    target.tvSex = null;
    target.tvSexValue = null;
    target.tvAge = null;
    target.tvAgeValue = null;
    target.btnAddFriend = null;
    target.btnWriteMessage = null;
    target.btnReportUser = null;
    target.btnBlockUser = null;
  }
}
