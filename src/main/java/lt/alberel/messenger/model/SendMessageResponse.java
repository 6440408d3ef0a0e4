/*
 * Gson reads the message key into a User row.
 */
package lt.alberel.messenger.model;

import com.google.gson.annotations.Expose;

/**
 * The message just sent.
 */
public class SendMessageResponse extends BasicResponse {

    @Expose
    private User message;

    public User getMessage() {
        return message;
    }
}
