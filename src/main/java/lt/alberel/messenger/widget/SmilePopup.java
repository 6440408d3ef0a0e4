/*
 * A popup grid of smile pictures that appends the tapped smile's code to the given edit text. Cell
 * size comes from the stored largest smile size times per-axis scale factors, and the popup is
 * sized from it to three cells wide by four tall. The popup stays open after a pick, so several
 * smiles can be added in a row; touches outside close it.
 */
package lt.alberel.messenger.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.selvevik.pxm.R;

import lt.alberel.messenger.AlberelConfig;
import lt.alberel.messenger.adapter.SmilesAdapter;
import lt.alberel.messenger.model.SpanPicture;
import lt.alberel.messenger.utils.ComplexPreferences;

/**
 * Smile selection Popup
 */
public class SmilePopup extends PopupWindow {
    public SmilePopup(Context context, EditText etMessage) {
        super(context);

        init(context, etMessage);
    }

    private void init(Context context, EditText etMessage) {

        ComplexPreferences complexPreferences = ComplexPreferences.getDefaultComplexPreferences(context);
        // The cell sizes come from the stored largest smile width and height, scaled per axis. If
        // nothing is stored the default 0 gives a zero-sized popup.
        int smileWidth = Math.round(complexPreferences.getInt("key_max_smile_width", 0) *
                AlberelConfig.SMILE_HORIZONTAL_SCALE);
        int smileHeight = Math.round(complexPreferences.getInt("key_max_smile_height", 0) *
                AlberelConfig.SMILE_VERTICAL_SCALE);

        View view = View.inflate(context, R.layout.layout_smiles_popup, null);
        GridView gvSmiles = (GridView) view.findViewById(R.id.gvSmiles_ChatFragment);
        final SmilesAdapter smilesAdapter = new SmilesAdapter(context, smileWidth, smileHeight);
        // Column width equals the cell width so three columns fill the popup width set below.
        gvSmiles.setColumnWidth(smileWidth);
        gvSmiles.setAdapter(smilesAdapter);
        gvSmiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                SpanPicture spanPicture = smilesAdapter.getItem(position);
                // The spaces keep the code apart from any text already typed and from what
                // follows.
                etMessage.append(" ");
                etMessage.append(spanPicture.getCode());
                etMessage.append(" ");
            }
        });


        setContentView(view);
        // E.g. a 40 by 50 cell gives a 120 by 200 window; rows past the fourth scroll inside the
        // grid.
        setWidth(smileWidth * 3);
        setHeight(smileHeight * 4);
        setOutsideTouchable(true);
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_smiles_background));

    }


}
