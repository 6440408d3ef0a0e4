/*
 * Binds a smiles grid cell's ImageView into its holder: inject looks up the required ivSmile view
 * in the source and casts it into the field, and reset clears it.
 */
package lt.alberel.messenger.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.selvevik.pxm.R;

public class SmilesAdapter$ViewHolder$$ViewInjector<T extends SmilesAdapter.ViewHolder> implements ButterKnife.Injector<T> {
	@Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.ivSmile, "field 'ivSmile'");
		target.ivSmile = finder.castView(view, R.id.ivSmile, "field 'ivSmile'");
	}

	@Override public void reset(T target) {
		target.ivSmile = null;
	}
}
