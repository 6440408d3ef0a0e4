package lt.alberel.messenger.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Envelope every server answer shares. Serializable because answers travel in broadcast intents.
 */
public class BasicResponse implements Serializable {

    /**
     * "success" or "error".
     */
    @Expose
    private String status;

    @Expose
    private String session_id;

    /**
     * Request-level error codes; the first one is the one shown.
     */
    @Expose
    private ArrayList<String> error_code;

    /**
     * Field name -> message, as the register form shows next to its fields.
     */
    @Expose
    private HashMap<String, String> error_codes;

    public String getStatus() {
        return status;
    }

    public String getSessionId() {
        return session_id;
    }

    public ArrayList<String> getErrorCode() {
        return error_code;
    }

    public HashMap<String, String> getErrorCodes() {
        return error_codes;
    }
}
