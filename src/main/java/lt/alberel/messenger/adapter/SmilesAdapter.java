/*
 * Feeds a grid of smiley images. The constructor loads the list of smiles stored under
 * "key_smiles" in ComplexPreferences, and getView binds each cell to one entry. Cells are recycled
 * through a ViewHolder kept in the view's tag. Each image is decoded off the UI thread by an
 * AsyncBitmapLoader, which reads a GIF from the app's files directory and scales it. The
 * ImageView's tag holds the loader last started for it, and onPostExecute checks that tag so a
 * recycled cell ignores older loads.
 */
package lt.alberel.messenger.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.selvevik.pxm.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import lt.alberel.messenger.AlberelConfig;
import lt.alberel.messenger.model.Smiles;
import lt.alberel.messenger.model.SpanPicture;
import lt.alberel.messenger.utils.ComplexPreferences;
import lt.alberel.messenger.utils.GifDecoder;

public class SmilesAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Starts empty, so getCount returns 0 when no smiles have been stored; the constructor swaps
     * in the stored list when there is one.
     */
    private List<SpanPicture> mSpanPictures = new ArrayList<>();
    private int mRowHeight;
    private int mColumnWidth;

    public SmilesAdapter(Context context, int columnWidth, int rowHeight) {
        mContext = context;
        Smiles smiles = ComplexPreferences.getDefaultComplexPreferences(mContext).getObject("key_smiles", Smiles.class);
        if (smiles != null) {
            mSpanPictures = smiles.getSmilesList();
        }

        this.mRowHeight = rowHeight;
        this.mColumnWidth = columnWidth;
    }

    @Override
    public int getCount() {
        return mSpanPictures.size();
    }

    @Override
    public SpanPicture getItem(int position) {
        return mSpanPictures.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SpanPicture spanPicture = getItem(position);

        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_smiles_gridview, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A new loader is started on every bind, even for a recycled cell whose earlier load may
        // still be running.
        AsyncBitmapLoader asyncBitmapLoader = new AsyncBitmapLoader(mContext, holder.ivSmile, spanPicture.getFilename());
        // a reused view takes only the image of its latest load
        holder.ivSmile.setTag(asyncBitmapLoader);
        asyncBitmapLoader.execute();

        // Applied on every bind, fresh or recycled, so each cell takes the column width and row
        // height given to the constructor.
        convertView.setLayoutParams(new AbsListView.LayoutParams(mColumnWidth, mRowHeight));

        return convertView;
    }

    class ViewHolder {
        @InjectView(R.id.ivSmile)
        ImageView ivSmile;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    private class AsyncBitmapLoader extends AsyncTask<Void, Void, Bitmap> {

        private String filename;
        private ImageView imageView;
        private Context mContext;

        public AsyncBitmapLoader(Context context, ImageView imageView, String filename) {
            this.mContext = context;
            this.imageView = imageView;
            this.filename = filename;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            // Smile names resolve inside the app's private files directory; a missing file yields
            // null, and the cell's current image is left as it is.
            File file = new File(mContext.getFilesDir(), filename);
            if (!file.exists()) {
                return null;
            }

            try {
                GifDecoder gifDecoder = new GifDecoder();
                gifDecoder.read(new FileInputStream(file));

                Bitmap frameBitmap = gifDecoder.getBitmap();
                int width = frameBitmap.getWidth();
                int height = frameBitmap.getHeight();

                float scaleWidth = AlberelConfig.SMILE_HORIZONTAL_SCALE;
                float scaleHeight = AlberelConfig.SMILE_VERTICAL_SCALE;

                // Each axis is scaled by its own config factor and rounded; with factors of 1.5, a
                // 40x30 frame becomes 60x45.
                frameBitmap = Bitmap.createScaledBitmap(frameBitmap, Math.round(width * scaleWidth), Math.round(height * scaleHeight), true);

                return frameBitmap;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            if (bitmap != null && imageView != null && imageView.getTag() == this) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
