package lt.alberel.messenger.model;

import com.google.gson.annotations.Expose;

/**
 * A code in a text to be drawn or linked: a smile (code and its image file) or an attachment
 * (code and its file link).
 */
public class SpanPicture {

    @Expose
    private String code;

    @Expose
    private String filename;

    /**
     * Regular expression that finds the code in a text.
     */
    @Expose
    private String pattern;

    /**
     * One of SmiledTextView's span types; 0, a smile, unless set.
     */
    @Expose
    private int type;

    public SpanPicture(String code, String filename, String pattern) {
        this.code = code;
        this.filename = filename;
        this.pattern = pattern;
    }

    public String getCode() {
        return code;
    }

    public String getFilename() {
        return filename;
    }

    public String getPattern() {
        return pattern;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
