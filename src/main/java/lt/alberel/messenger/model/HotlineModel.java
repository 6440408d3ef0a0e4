/*
 * Plain holder of one post's fields, with setters and getters and no Gson annotations, so its
 * values are set one by one in code rather than parsed from JSON.
 */
package lt.alberel.messenger.model;

import android.graphics.Bitmap;

/**
 * One hotline post, filled from the hotline list by HotlineFragment.
 */
public class HotlineModel {

    /**
     * All text fields stay null until set; nothing here checks or formats them.
     */
    private String message;
    private String name;
    private String photo;
    /**
     * The post date is kept as the text it was given; this class does no parsing.
     */
    private String postDate;
    /**
     * The member id is a plain int, 0 until set.
     */
    private int memberId;
    private String phone;

    /**
     * The poster's avatar once loaded, so a row does not load it again.
     */
    private Bitmap bmp;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getPostDate() {
        return postDate;
    }

    public void setPostDate(String postDate) {
        this.postDate = postDate;
    }

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Bitmap getBmp() {
        return bmp;
    }

    public void setBmp(Bitmap bmp) {
        this.bmp = bmp;
    }
}
