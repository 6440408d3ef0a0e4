package lt.alberel.messenger.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * Response object for the nearby users search.
 */
public class GetNearbyResponse extends BasicResponse {

    /**
     * Gson fills this from the "search_results" key. The empty initial list means a response
     * without that key still gives a list. getFriends returns this same list, not a copy.
     */
    @Expose
    private ArrayList<User> search_results = new ArrayList<>();

    /**
     * Returns the users found by the search.
     * @return list of users
     */
    public ArrayList<User> getFriends() {
        return search_results;
    }
}
