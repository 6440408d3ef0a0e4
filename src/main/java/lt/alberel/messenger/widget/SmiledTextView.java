/*
 * Renders message text with smile images and tappable attachment links. Construction loads the
 * stored smile definitions and a scale divisor once. setSmiledText then turns the HTML into plain
 * text and appends each attachment code as its own paragraph. It marks those codes with
 * ClickableSpans that download or open the attachment, and replaces smile codes in the message
 * part with scaled ImageSpans. A long press sets a flag that makes the view swallow the next
 * finger-up, so a long press on a link does not also trigger it.
 */
package lt.alberel.messenger.widget;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.selvevik.pxm.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lt.alberel.messenger.AlberelConfig;
import lt.alberel.messenger.model.Smiles;
import lt.alberel.messenger.model.SpanPicture;
import lt.alberel.messenger.utils.ComplexPreferences;
import lt.alberel.messenger.utils.GifDecoder;
import lt.alberel.messenger.utils.Logger;

/**
 * Custom view to replace smile codes with images and open url
 */
public class SmiledTextView extends AppCompatTextView {

    /**
     * One shared factory creates every Spannable built in getSmiledText.
     */
    private static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();
    /**
     * Type tags compared against SpanPicture.getType() to decide whether an entry becomes an image
     * or a link.
     */
    public static final int SMILE_SPAN = 0;
    public static final int ATTACHMENT_TEXT_SPAN = 1;
    public static final int ATTACHMENT_PICTURE_SPAN = 2;
    /**
     * Smile definitions searched in the message text. The list stays empty when nothing is stored
     * under the preferences key.
     */
    private List<SpanPicture> mPictures = new ArrayList<>();
    private Context mContext;
    /**
     * Divisor read from a dimension resource, so the smile size can differ per resource
     * configuration.
     */
    private float smileKoef;
    private boolean openInExternalBrowser;
    /**
     * Set by performLongClick and cleared on the next ACTION_DOWN or consumed ACTION_UP.
     */
    private boolean isLongClick;

    public SmiledTextView(Context context) {
        super(context);
        init(context, null);
    }

    public SmiledTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SmiledTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.SmiledTextView);
        // The clickable attribute turns on link handling. Without LinkMovementMethod, the
        // ClickableSpan attachments never receive taps.
        boolean clickable = styledAttributes.getBoolean(R.styleable.SmiledTextView_clickable, false);
        if (clickable) {
            setMovementMethod(LinkMovementMethod.getInstance());
        }
        styledAttributes.recycle();

        // Kept so the download branch and the smile decoding can reach the download service and
        // the files directory.
        mContext = context;

        // Each view reads the smiles once at construction, so changes stored later are not seen by
        // views that already exist.
        ComplexPreferences complexPreferences = ComplexPreferences.getDefaultComplexPreferences(context);
        Smiles storedObj = complexPreferences.getObject("key_smiles", Smiles.class);
        if (storedObj != null) {
            mPictures = storedObj.getSmilesList();
        }

        // The resolved resource value is read as a float and used as the divisor in the smile
        // bitmap scaling.
        TypedValue typedValue = new TypedValue();
        getResources().getValue(R.dimen.smile_koef, typedValue, true);
        smileKoef = typedValue.getFloat();
    }


    /**
     * Method that starts setText on current TextView
     *
     * @param text  text to be set
     * @param attachments text attachments
     */
    public void setSmiledText(String text, HashMap<String, String> attachments) {
        // Html.fromHtml is applied first, but getSmiledText keeps only its toString(), so the
        // markup and its spans are dropped and only the rendered text remains.
        Spannable spannableString = getSmiledText(mContext, Html.fromHtml(text), attachments);
        setText(spannableString);
    }

    /**
     * The flag is read inside each link's onClick at tap time, so changing it also affects spans
     * that already exist.
     */
    public void openInExternalBrowser(boolean openInExternalBrowser) {
        this.openInExternalBrowser = openInExternalBrowser;
    }

    /**
     * Method that makes smiles from Spanned
     *
     * @param context context for all spans
     * @param text    text to be parsed
     * @param attachments text attachments
     * @return parsed text, containing smiles
     */
    private Spannable getSmiledText(final Context context, Spanned text, HashMap<String, String> attachments) {
        // Plain message text without attachments. Smiles are matched only here, and its length is
        // the offset of the attachment part.
        Spannable spannable = spannableFactory.newSpannable(text.toString());
        List<SpanPicture> attachmentPatterns = new ArrayList<>();

        // Each attachment code is preceded by a blank line. HashMap iteration order is
        // unspecified, so the order of attachments on screen is not defined.
        String addedString = "";
        if (attachments != null) {
            attachmentPatterns = makeAttachmentPatterns(attachments);
            for (SpanPicture spanPicture: attachmentPatterns) {
                addedString += "\n\n" + spanPicture.getCode();
            }
        }

        // attachmentSpannable holds only the attachment part and is used for matching.
        // notesSpannable is the returned text and receives every span.
        Spannable attachmentSpannable = spannableFactory.newSpannable(addedString);
        Spannable notesSpannable = spannableFactory.newSpannable(text.toString() + addedString);


        // Every occurrence of each quoted attachment code in the attachment part gets a link.
        for (final SpanPicture image : attachmentPatterns) {
            final Pattern sPattern = Pattern.compile(image.getPattern());
            Matcher matcher = sPattern.matcher(attachmentSpannable);
            while (matcher.find()) {

                if (image.getType() == ATTACHMENT_TEXT_SPAN) {
                    boolean needToSet = true;
                    // URLSpans lying wholly inside the match are removed. One reaching outside the
                    // match cancels this link so the two do not overlap.
                    for (URLSpan span : attachmentSpannable.getSpans(matcher.start(), matcher.end(), URLSpan.class)) {
                        if (attachmentSpannable.getSpanStart(span) >= matcher.start() && attachmentSpannable.getSpanEnd(span) <= matcher.end()) {
                            attachmentSpannable.removeSpan(span);
                        } else {
                            needToSet = false;
                            break;
                        }
                    }


                    if (needToSet) {
                        ClickableSpan clickableSpan = new ClickableSpan() {
                            @Override
                            public void onClick(View view) {
                                // The download branch enqueues the attachment URL with
                                // DownloadManager. The file is saved to the public Downloads
                                // folder under a name made from the code, and a notification is
                                // shown when it completes.
                                if (!openInExternalBrowser) {
                                    Toast.makeText(context, image.getCode() + " is downloading ...", Toast.LENGTH_SHORT).show();
                                    Logger.e("---- file name ---" + image.getFilename());

                                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(image.getFilename()));
                                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, downloadFileName(image.getCode()));
                                    request.allowScanningByMediaScanner();
                                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                                    DownloadManager manager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
                                    manager.enqueue(request);
                                } else  {
                                    openUrlInBrowser(context, image.getFilename());
                                }
                            }

                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                // The link is drawn orange and underlined, 2 pixels smaller than
                                // the view's text size, because getTextSize returns pixels.
                                ds.setColor(context.getResources().getColor(R.color.general_orange_color));
                                ds.setTextSize(getTextSize() - 2);
                                ds.setUnderlineText(true);
                            }
                        };

                        // attachment codes follow the message text in the combined spannable
                        int offset = spannable.length();

                        // For message "hi" and code "file.pdf", the match is 2..10 in
                        // attachmentSpannable and becomes 4..12 in "hi\n\nfile.pdf".
                        notesSpannable.setSpan(clickableSpan, matcher.start() + offset, matcher.end() + offset, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }

        // Smile matches are found in the message text only. Because the message text starts
        // notesSpannable, the match indices apply to it unchanged.
        for (final SpanPicture image : mPictures) {
            final Pattern sPattern = Pattern.compile(image.getPattern());
            Matcher matcher = sPattern.matcher(spannable);
            while (matcher.find()) {

                if (image.getType() == SMILE_SPAN) {
                    boolean needToSet = true;
                    // ImageSpans already inside the match are dropped so a longer code can replace
                    // them. An image reaching outside the match means this code overlaps an
                    // earlier smile, and it is skipped.
                    for (ImageSpan span : notesSpannable.getSpans(matcher.start(), matcher.end(), ImageSpan.class)) {
                        if (notesSpannable.getSpanStart(span) >= matcher.start() && notesSpannable.getSpanEnd(span) <= matcher.end()) {
                            notesSpannable.removeSpan(span);
                        } else {
                            needToSet = false;
                            break;
                        }
                    }

                    if (needToSet) {
                        File imageFile = new File(mContext.getFilesDir(), image.getFilename());
                        // A smile whose image file is absent from the app files directory stays as
                        // plain text.
                        if (imageFile.exists()) {
                            GifDecoder decoder = new GifDecoder();
                            InputStream is = null;
                            try {
                                is = new FileInputStream(imageFile);
                                decoder.read(is);

                                final Bitmap frame = decoder.getBitmap();
                                if (frame != null) {
                                    // If, for example, the frame is 20 pixels wide, the horizontal
                                    // scale is 1.5 and smileKoef is 1.0, the span is 30 pixels
                                    // wide.
                                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(
                                            frame,
                                            Math.round(frame.getWidth() * AlberelConfig.SMILE_HORIZONTAL_SCALE / smileKoef),
                                            Math.round(frame.getHeight() * AlberelConfig.SMILE_VERTICAL_SCALE / smileKoef),
                                            true);
                                    ImageSpan gifSpan = new ImageSpan(context, scaledBitmap);

                                    notesSpannable.setSpan(gifSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        return notesSpannable;
    }

    @Override
    public boolean performLongClick() {
        isLongClick = true;
        return super.performLongClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // LinkMovementMethod fires ClickableSpans on finger-up. Returning true here keeps a long
        // press from also opening or downloading a link. ACTION_DOWN clears the flag so each new
        // gesture starts fresh.
        if(event.getAction() == MotionEvent.ACTION_UP && isLongClick) {
            isLongClick = false;
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            isLongClick = false;
        }

        return super.onTouchEvent(event);
    }

    private List<SpanPicture> makeAttachmentPatterns (HashMap<String, String> attachments) {
        List<SpanPicture> attachmentPatterns = new ArrayList<>();

        if (attachments != null) {
            for (Map.Entry<String, String> entry : attachments.entrySet()) {
                // The key is quoted with Pattern.quote so characters such as dots in a file name
                // match literally rather than as regex syntax.
                SpanPicture spanImage = new SpanPicture(entry.getKey(), entry.getValue(), Pattern.quote(entry.getKey()));
                spanImage.setType(ATTACHMENT_TEXT_SPAN);

                attachmentPatterns.add(spanImage);
            }
        }

        return attachmentPatterns;
    }

    private static String downloadFileName(String code) {
        // Both slash kinds become underscores, so the code cannot name a subfolder. For example,
        // "docs/a.pdf" becomes "docs_a.pdf", and the names "." and ".." become "_" and "__".
        String name = code.replace('/', '_').replace('\\', '_');
        if (name.equals(".") || name.equals("..")) {
            name = name.replace('.', '_');
        }
        return name;
    }

    private void openUrlInBrowser(Context context, String uri) {
        // Hands the URI to whatever activity handles ACTION_VIEW for it.
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        context.startActivity(browser);
    }
}
