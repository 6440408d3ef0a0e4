package lt.alberel.messenger.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import lt.alberel.messenger.model.StringArray;

/**
 * Rows of DropDownView's popup: labels from String, item ids from String_ID at the same index.
 */
public class DropDownAdapter extends BaseAdapter {

    private Context mContext;
    private StringArray mSource;
    private long mSelectedId = -1;

    public DropDownAdapter(Context context, StringArray source) {
        mContext = context;
        mSource = source;
    }

    @Override
    public int getCount() {
        return mSource.getString().size();
    }

    @Override
    public String getItem(int position) {
        return mSource.getString().get(position);
    }

    @Override
    public long getItemId(int position) {
        return mSource.getStringID().get(position);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    public void setSelected(long id) {
        mSelectedId = id;
        notifyDataSetChanged();
    }

    public long getSelectedId() {
        return mSelectedId;
    }

    /**
     * Label of the item with this id; null when there is none.
     */
    public String getItemById(long id) {
        int index = mSource.getStringID().indexOf(id);
        return index == -1 ? null : getItem(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, android.R.layout.simple_list_item_1, null);
        }
        ((TextView) convertView).setText(getItem(position));
        // The selected row is marked as activated.
        convertView.setActivated(getItemId(position) == mSelectedId);
        return convertView;
    }
}
