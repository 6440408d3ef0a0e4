/*
 * Gson reads the strings key into Strings, binding each JSON key to the field of that name.
 */
package lt.alberel.messenger.model;

import com.google.gson.annotations.Expose;

/**
 * The server's translated texts.
 */
public class GetStringsResponse extends BasicResponse {

    @Expose
    private Strings strings;

    public Strings getStrings() {
        return strings;
    }
}
