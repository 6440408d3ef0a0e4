/*
 * An edit text that loads the stored smile list once when built and a scale factor from resources,
 * and can turn smile codes in text into pictures. getSmiledText runs each smile's regex over the
 * text and places an image span, made from that smile's GIF file in app storage and scaled, over
 * each match. The characters themselves never change, so getRawMessage returns the codes as typed.
 */
package lt.alberel.messenger.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

import com.selvevik.pxm.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lt.alberel.messenger.AlberelConfig;
import lt.alberel.messenger.model.Smiles;
import lt.alberel.messenger.model.SpanPicture;
import lt.alberel.messenger.utils.ComplexPreferences;
import lt.alberel.messenger.utils.GifDecoder;

/**
 * Edit text that knows the stored smile pictures and can turn smile codes into image spans
 */
public class SmiledEditText extends EditText {
    private Context mContext;
    private List<SpanPicture> mSpanPictures = new ArrayList<SpanPicture>();
    private static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();
    private String lastValue = "";
    private float smileKoef;
    private String rawMessage;


    public SmiledEditText(Context context) {
        super(context);
        init(context);
    }

    public SmiledEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SmiledEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        Smiles smiles = ComplexPreferences.getDefaultComplexPreferences(context).
                getObject("key_smiles", Smiles.class);
        // With nothing stored the list stays empty and getSmiledText adds no pictures.
        if (smiles != null) {
            mSpanPictures = smiles.getSmilesList();
        }
        TypedValue value = new TypedValue();
        // Resolves references so the dimen value itself is read; it divides the scale factors when
        // sizing pictures.
        getResources().getValue(R.dimen.smile_koef, value, true);
        smileKoef = value.getFloat();
    }


    public void setSmiledText(String source) {
    }

    private Spannable getSmiledText(Context context, Spanned initialText) {

        Spannable spannable = spannableFactory.newSpannable(initialText);
        for (SpanPicture spanPicture : mSpanPictures) {
            // Matching runs on the spannable whose text is unchanged by spans, so each later smile
            // still sees every code.
            Matcher m = Pattern.compile(spanPicture.getPattern()).matcher(spannable);

            while (m.find()) {
                // Only draw if every existing image span lies inside the match
                boolean hasToDraw = true;
                ImageSpan[] spans = spannable.getSpans(m.start(), m.end(), ImageSpan.class);
                for (ImageSpan span : spans) {
                    // A span lying inside is removed to be redrawn; one sticking out belongs to an
                    // overlapping earlier match, e.g. a span over 0-4 blocks a match at 2-3, so
                    // the first smile in list order keeps overlapping text.
                    if ((spannable.getSpanStart(span) >= m.start()) && (spannable.getSpanEnd(span) <= m.end())) {
                        spannable.removeSpan(span);
                    } else {
                        hasToDraw = false;
                        break;
                    }
                }

                if (hasToDraw) {

                    // A missing file leaves that match as plain text.
                    File gifFile = new File(mContext.getFilesDir(), spanPicture.getFilename());
                    if (gifFile.exists()) {
                        GifDecoder decoder = new GifDecoder();
                        try {
                            decoder.read(new FileInputStream(gifFile));
                            Bitmap bitmap = decoder.getBitmap();
                            // Width and height are scaled apart: a 30-pixel wide frame with scale
                            // 2 and factor 1.5 becomes 40 pixels.
                            bitmap = Bitmap.createScaledBitmap(bitmap,
                                    Math.round(bitmap.getWidth() * AlberelConfig.SMILE_HORIZONTAL_SCALE / smileKoef),
                                    Math.round(bitmap.getHeight() * AlberelConfig.SMILE_VERTICAL_SCALE / smileKoef), true);
                            // Exclusive on both ends so text typed at the edges is not pulled into
                            // the picture.
                            spannable.setSpan(new ImageSpan(context, bitmap),
                                    m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                        } catch (FileNotFoundException e) {
                            // The stack trace is printed and that match stays plain text; other
                            // matches go on.
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return spannable;
    }

    /**
     * toString drops the spans, so smile codes come back as their text.
     */
    public String getRawMessage() {
        return getText().toString();
    }


}
