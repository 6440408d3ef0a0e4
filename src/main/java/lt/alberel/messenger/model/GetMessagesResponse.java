/*
 * Gson reads each message as a User row; the list starts empty, so an answer without the messages
 * key still gives a list, not null.
 */
package lt.alberel.messenger.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * Messages exchanged with one member.
 */
public class GetMessagesResponse extends BasicResponse {

    @Expose
    private ArrayList<User> messages = new ArrayList<>();

    public ArrayList<User> getMessages() {
        return messages;
    }
}
