package lt.alberel.messenger.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the first frame of a GIF (smiles are shown as still images).
 */
public class GifDecoder {
    private Bitmap mBitmap;

    /**
     * Decodes the stream and closes it; an unreadable stream leaves getBitmap() null.
     */
    public void read(InputStream is) {
        try {
            mBitmap = BitmapFactory.decodeStream(is);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }
}
