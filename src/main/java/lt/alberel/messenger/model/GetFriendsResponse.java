package lt.alberel.messenger.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * Friends of the logged-in member, all or only those online.
 */
public class GetFriendsResponse extends BasicResponse {

    @Expose
    private ArrayList<User> friends = new ArrayList<>();

    public ArrayList<User> getFriends() {
        return friends;
    }
}
