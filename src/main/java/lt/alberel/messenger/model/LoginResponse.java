package lt.alberel.messenger.model;

import com.google.gson.annotations.Expose;

/**
 * Answer to a login: the logged-in member and the purchase link.
 */
public class LoginResponse extends BasicResponse {

    @Expose
    private User user;

    @Expose
    private String payment_url;

    public User getUser() {
        return user;
    }

    public String getPaymentUrl() {
        return payment_url;
    }
}
