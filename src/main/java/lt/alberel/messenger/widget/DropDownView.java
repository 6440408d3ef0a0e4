/*
 * A clickable row showing a name and a left icon that opens a popup list just over itself and
 * shows the chosen entry's text. setContent builds the adapter that both the popup list and
 * setSelectedId rely on, so it must be called before either is used. A tap on the main row or the
 * arrow inflates a fresh popup each time; picking an item marks it in the adapter, tells the
 * listener the id, then performSelection copies the id and its label back and closes the popup.
 * setSelectedId reaches the same state without calling the listener.
 */
package lt.alberel.messenger.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvevik.pxm.R;

import lt.alberel.messenger.adapter.DropDownAdapter;
import lt.alberel.messenger.model.StringArray;
import lt.alberel.messenger.utils.Callbacks;

/**
 * Custom DropDown view
 */
public class DropDownView extends RelativeLayout implements View.OnClickListener {
    private PopupWindow mPopupWindow;
    private Context mContext;
    /**
     * -1 means nothing chosen; it only changes in performSelection, from the adapter's selected
     * id.
     */
    private long selectedId = -1;
    /**
     * Starts empty so isSelected can run before setContent.
     */
    private StringArray mSource = new StringArray();

    private DropDownAdapter mDropDownAdapter;
    private Callbacks.DropDownViewItemSelect mDropDownViewItemSelectListener;
    /**
     * Fraction of this view's width the popup takes, read from the widthProportion attribute,
     * default 1 (full width).
     */
    private float mWidthProportion;

    public DropDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mContext = context;
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.DropDownView);
        mWidthProportion = styledAttributes.getFloat(R.styleable.DropDownView_widthProportion, 1f);
        String name = styledAttributes.getString(R.styleable.DropDownView_name);
        // The icon keeps the layout's background unless the attribute is false, in which case it
        // is cleared to transparent below.
        boolean needIconBackground = styledAttributes.getBoolean(R.styleable.DropDownView_iconBackground, true);
        View v = inflate(context, R.layout.layout_spinner, null);
        ((TextView) v.findViewById(R.id.tvName)).setText(name);
        Drawable icon = styledAttributes.getDrawable(R.styleable.DropDownView_leftIcon);
        // Recycled only after every attribute, the icon included, has been read.
        styledAttributes.recycle();
        if (!needIconBackground) {
            v.findViewById(R.id.ivLeftIcon).setBackgroundResource(android.R.color.transparent);
        }
        ((ImageView) v.findViewById(R.id.ivLeftIcon)).setImageDrawable(icon);
        v.findViewById(R.id.rlMain).setOnClickListener(this);
        v.findViewById(R.id.ivArrow).setOnClickListener(this);
        addView(v);
    }

    /**
     * Builds a new popup on every tap; only the latest one is kept in mPopupWindow for dismissal.
     */
    private void showPopupMenu() {
        View popupView = inflate(mContext, R.layout.layout_dropdown, null);
        populatePopupListView(popupView);
        mPopupWindow = new PopupWindow(this, Math.round(getWidth() * mWidthProportion),
                LayoutParams.WRAP_CONTENT);
        mPopupWindow.setContentView(popupView);
        // A non-null background is what lets outside touches close the window on older Android
        // versions.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        // The x offset right-aligns the popup and -getHeight lifts it to cover the row: with width
        // 400 and proportion 0.75 it is 300 wide, shifted 100 right, ending at the row's right
        // edge.
        mPopupWindow.showAsDropDown(this, Math.round(getWidth() * (1 - mWidthProportion)), -getHeight());
    }

    private void populatePopupListView(View popupView) {
        ListView lvServices = (ListView) popupView.findViewById(R.id.lvServices_FAS);
        lvServices.setAdapter(mDropDownAdapter);
        lvServices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                mDropDownAdapter.setSelected(id);
                if (mDropDownViewItemSelectListener != null) {
                    mDropDownViewItemSelectListener.OnDropDownViewItemSelect(id);
                }
                // Runs after the listener, so the listener sees the new id before the label and
                // selectedId change.
                performSelection();
            }
        });
    }

    public void setContent(StringArray services) {
        mSource = services;

        mDropDownAdapter = new DropDownAdapter(mContext, mSource);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivArrow || id == R.id.rlMain) {
            showPopupMenu();
        }
    }

    private void performSelection() {
        selectedId = mDropDownAdapter.getSelectedId();
        ((TextView) findViewById(R.id.tvName)).setText(mDropDownAdapter.getItemById(selectedId));
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    public void setOnItemClickListener(Callbacks.DropDownViewItemSelect listener) {
        mDropDownViewItemSelectListener = listener;
    }

    public long getSelectedId() {
        return selectedId;
    }

    /**
     * Goes through the adapter, so the label and selectedId update and the popup closes if open,
     * but the listener is not called.
     */
    public void setSelectedId(long id) {
        mDropDownAdapter.setSelected(id);
        performSelection();
    }

    /**
     * Changes only the label; selectedId and isSelected are untouched.
     */
    public void setHint(String hint) {
        ((TextView) findViewById(R.id.tvName)).setText(hint);
    }

    @Override
    public boolean isSelected() {
        // True only once an item was picked and the current source list has entries.
        return selectedId != -1 && mSource.getString().size() > 0;
    }
}
