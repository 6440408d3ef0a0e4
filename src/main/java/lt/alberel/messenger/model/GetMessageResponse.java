/*
 * Gson reads the message key into a User, the class that carries message columns too.
 */
package lt.alberel.messenger.model;

import com.google.gson.annotations.Expose;

/**
 * A single message.
 */
public class GetMessageResponse extends BasicResponse {

    @Expose
    private User message;

    public User getMessage() {
        return message;
    }
}
