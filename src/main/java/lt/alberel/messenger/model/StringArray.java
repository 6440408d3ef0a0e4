package lt.alberel.messenger.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Response model holding string IDs and their values.
 */
public class StringArray implements Serializable {

    /**
     * Gson maps the JSON key "String_ID" onto this field. The other list uses its own field name
     * "String" as its key.
     */
    @Expose
    @SerializedName("String_ID")
    private List<Long> StringID = new ArrayList<>();

    @Expose
    private List<String> String = new ArrayList<>();

    /**
     * Default constructor, initializes both lists as empty.
     */
    public StringArray() {
        // This repeats the field initializers, so both lists start empty. Nothing here keeps the
        // two lists the same length.
        this.StringID = new ArrayList<>();
        this.String = new ArrayList<>();
    }

    /**
     * Retrieves the StringID array keys.
     * @return array of keys
     */
    public List<Long> getStringID() {
        return StringID;
    }

    /**
     * Retrieves the string array values.
     * @return array of values
     */
    public List<String> getString() {
        return String;
    }

    /**
     * Sets the string ID values.
     * @param StringID keys
     */
    public void setStringID(List<Long> StringID) {
        // The given list is stored as is, null included. Later changes the caller makes to it show
        // through this object.
        this.StringID = StringID;
    }

    /**
     * Sets the String values.
     * @param String values
     */
    public void setString(List<String> String) {
        this.String = String;
    }
}
