/*
 * Gson reads the member key into a User; the field is null when the answer lacks it.
 */
package lt.alberel.messenger.model;

import com.google.gson.annotations.Expose;

/**
 * Profile of one member.
 */
public class GetMemberInfoResponse extends BasicResponse {

    @Expose
    private User member;

    public User getMember() {
        return member;
    }
}
