package lt.alberel.messenger.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * One page of the inbox: the last message of each conversation.
 */
public class GetConversationsResponse extends BasicResponse {

    @Expose
    private ArrayList<User> messages = new ArrayList<>();

    public ArrayList<User> getMessages() {
        return messages;
    }
}
