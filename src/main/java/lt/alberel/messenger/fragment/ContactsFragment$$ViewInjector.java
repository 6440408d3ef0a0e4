/*
 * Binds the contacts fragment's views by resource id into its fields and routes their clicks to
 * its handler methods. inject looks up each required view in the source and casts it into the
 * matching field on the target. Where the view has a handler, inject then attaches a listener that
 * forwards to that target method. reset nulls the same fields afterwards.
 */
package lt.alberel.messenger.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selvevik.pxm.R;

public class ContactsFragment$$ViewInjector<T extends ContactsFragment> implements ButterKnife.Injector<T> {
	@Override
	public void inject(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// The description string names both the field and the handler, so a failure to find this
		// id reports everything that depends on it.
		view = finder.findRequiredView(source, R.id.lvContacts, "field 'lvContacts' and method 'onContactsItemClick'");
		// The single view serves as the field value and as the listener host. Only the row
		// position (p2) reaches the fragment; the parent, row view and id are dropped.
		target.lvContacts = finder.castView(view, R.id.lvContacts, "field 'lvContacts'");
		((AdapterView<?>) view).setOnItemClickListener(
			new AdapterView.OnItemClickListener() {
				@Override public void onItemClick(
					AdapterView<?> p0,
					View p1,
					int p2,
					long p3
				) {
					target.onContactsItemClick(p2);
				}
			});
		view = finder.findRequiredView(source, R.id.btnSearch_ContactsFragment, "field 'btnSearch' and method 'onSearchClick'");
		target.btnSearch = finder.castView(view, R.id.btnSearch_ContactsFragment, "field 'btnSearch'");
		// DebouncingOnClickListener ignores further clicks until its re-enable runs, so a double
		// tap calls onSearchClick once.
		view.setOnClickListener(
			new DebouncingOnClickListener() {
				@Override public void doClick(
					View p0
				) {
					target.onSearchClick();
				}
			});
		view = finder.findRequiredView(source, R.id.btnCancel_ContactsFragment, "field 'btnCancel' and method 'onCancelClick'");
		target.btnCancel = finder.castView(view, R.id.btnCancel_ContactsFragment, "field 'btnCancel'");
		view.setOnClickListener(
			new DebouncingOnClickListener() {
				@Override public void doClick(
					View p0
				) {
					target.onCancelClick();
				}
			});
		// The search box is only stored; its text handling is attached by the fragment itself.
		view = finder.findRequiredView(source, R.id.etSearch_ContactsFragment, "field 'etSearch'");
		target.etSearch = finder.castView(view, R.id.etSearch_ContactsFragment, "field 'etSearch'");
		view = finder.findRequiredView(source, R.id.btnAll, "field 'btnAll' and method 'onAllButtonClick'");
		target.btnAll = finder.castView(view, R.id.btnAll, "field 'btnAll'");
		view.setOnClickListener(
			new DebouncingOnClickListener() {
				@Override public void doClick(
					View p0
				) {
					target.onAllButtonClick();
				}
			});
		view = finder.findRequiredView(source, R.id.btnOnline, "field 'btnOnline' and method 'onOnlineButtonClick'");
		target.btnOnline = finder.castView(view, R.id.btnOnline, "field 'btnOnline'");
		view.setOnClickListener(
			new DebouncingOnClickListener() {
				@Override public void doClick(
					View p0
				) {
					target.onOnlineButtonClick();
				}
			});
		// The layout id btnNear fills the field btnNearby, so the names differ here on purpose of
		// the mapping.
		view = finder.findRequiredView(source, R.id.btnNear, "field 'btnNearby' and method 'onNearbyButtonClick'");
		target.btnNearby = finder.castView(view, R.id.btnNear, "field 'btnNearby'");
		view.setOnClickListener(
			new DebouncingOnClickListener() {
				@Override public void doClick(
					View p0
				) {
					target.onNearbyButtonClick();
				}
			});
		view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
		target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
	}

	/**
	 * Clears all eight fields inject set. Listeners attached in inject stay on the views, which
	 * still hold the target.
	 */
	@Override public void reset(T target) {
		target.lvContacts = null;
		target.btnSearch = null;
		target.btnCancel = null;
		target.etSearch = null;
		target.btnAll = null;
		target.btnOnline = null;
		target.btnNearby = null;
		target.progressBar = null;
	}
}
