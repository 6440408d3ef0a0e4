/*
 * Gson reads each matching member under the usernames key as a User row; the list starts empty, so
 * a missing key still leaves a list rather than null.
 */
package lt.alberel.messenger.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * Members whose name matches the search.
 */
public class SearchUserResponse extends BasicResponse {

    @Expose
    private ArrayList<User> usernames = new ArrayList<>();

    public ArrayList<User> getUsernames() {
        return usernames;
    }
}
