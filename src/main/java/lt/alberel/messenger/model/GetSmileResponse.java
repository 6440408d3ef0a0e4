/*
 * Gson reads the smiles key into a map; there is no starting value, so the field is null when the
 * answer lacks the key.
 */
package lt.alberel.messenger.model;

import com.google.gson.annotations.Expose;

import java.util.HashMap;

/**
 * Smile code -> image file name.
 */
public class GetSmileResponse extends BasicResponse {

    @Expose
    private HashMap<String, String> smiles;

    public HashMap<String, String> getSmiles() {
        return smiles;
    }
}
