/*
 * Gson target shared by the member, friend, conversation, search and message answers: one flat
 * class holds every column any of them may carry, so a given answer fills only some fields and
 * leaves the rest null or 0. Fields marked @Expose are read from JSON, while fragmentType and
 * synced are not marked and get values only through their setters. Number columns such as IsOnline
 * and IsRead are ints, so a missing key reads as 0. Message columns such as Message_ID and Content
 * have getters only, so only parsing sets them.
 */
package lt.alberel.messenger.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A member, and a message row with its sender's member fields. The JSON keys are the database
 * column names. Serializable because it travels in intents.
 */
public class User implements Serializable {

    /**
     * The app's account the row is kept for; set by the app.
     */
    @Expose
    private String AccountName;

    /**
     * Field names are the JSON keys as sent, case and underscores included, while the accessors
     * use Java-style names: UserType_ID, for instance, is read through getUserTypeId.
     */
    @Expose
    private String FirstName;

    @Expose
    private String PartnerFirstName;

    @Expose
    private int UserType_ID;

    /**
     * Ages are ints, so a missing key reads as 0, the same value as an age of 0.
     */
    @Expose
    private int Age;

    @Expose
    private int PartnerAge;

    @Expose
    private String CountryCode;

    @Expose
    private int Country_ID;

    /**
     * Member_ID is an int, while Message_ID and ResponseMessage_ID below are longs.
     */
    @Expose
    private int Member_ID;

    @Expose
    private String OtherCity;

    /**
     * Id of the sex entry of the strings' Objective list.
     */
    @Expose
    private String Sex;

    /**
     * TotalPictures is kept as text, not a number; setTotalPictures stores the string as given.
     */
    @Expose
    private String TotalPictures;

    @Expose
    private int IsWap;

    @Expose
    private String Login;

    @Expose
    private int City_ID;

    @Expose
    private int IsOnline;

    @Expose
    private String Picture;

    @Expose
    private String PicturesStatus;

    /**
     * Message ids are longs and read 0 when the answer has no such key, as in a plain member
     * answer.
     */
    @Expose
    private long Message_ID;

    @Expose
    private String Hash_ID;

    @Expose
    private int Target_ID;

    /**
     * Sender_ID and Target_ID are ints, the same type as Member_ID.
     */
    @Expose
    private int Sender_ID;

    /**
     * "yyyy-MM-dd HH:mm:ss".
     */
    @Expose
    private String SentDateTime;

    @Expose
    private int IsResponsed;

    @Expose
    private int IsRead;

    @Expose
    private int IsNewsletter;

    @Expose
    private int IsSympathy;

    @Expose
    private int IsAdverse;

    @Expose
    private int Relation_ID;

    @Expose
    private String ValidUntil;

    @Expose
    private long ResponseMessage_ID;

    @Expose
    private int ShowFullMessage;

    /**
     * Content and ShortContent are separate keys; neither is derived from the other here.
     */
    @Expose
    private String Content;

    @Expose
    private String ShortContent;

    /**
     * Attachment code -> file link.
     */
    @Expose
    private HashMap<String, String> Attachment;

    /**
     * Inbox page the row came from; set by the app.
     */
    @Expose
    private int Page;

    /**
     * Not null when the message is hidden from an unpaid member.
     */
    @Expose
    private String HiddenAsUnpaid;

    @Expose
    private int TotalUnread;

    /**
     * Country and City are text values, separate from the numeric Country_ID and City_ID above.
     */
    @Expose
    private String Country;

    @Expose
    private String City;

    /**
     * Friends of the logged-in member; the values are their member ids.
     */
    @Expose
    private HashMap<String, String> MyFriendIds;

    /**
     * Screen ChatActivity opens for this member; set by the app.
     */
    private int fragmentType;

    /**
     * Synced column of a row read from the database; set by the app.
     */
    private int synced;

    /**
     * AccountName has both a getter and a setter, so the app can set it after parsing.
     */
    public String getAccountName() {
        return AccountName;
    }

    public void setAccountName(String accountName) {
        this.AccountName = accountName;
    }

    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String firstName) {
        this.FirstName = firstName;
    }

    public String getPartnerFirstName() {
        return PartnerFirstName;
    }

    public void setPartnerFirstName(String partnerFirstName) {
        this.PartnerFirstName = partnerFirstName;
    }

    public int getUserTypeId() {
        return UserType_ID;
    }

    public void setUserTypeId(int userTypeID) {
        this.UserType_ID = userTypeID;
    }

    public int getAge() {
        return Age;
    }

    public void setAge(int age) {
        this.Age = age;
    }

    public int getPartnerAge() {
        return PartnerAge;
    }

    public void setPartnerAge(int partnerAge) {
        this.PartnerAge = partnerAge;
    }

    public String getCountryCode() {
        return CountryCode;
    }

    public void setCountryCode(String countryCode) {
        this.CountryCode = countryCode;
    }

    public int getCountryId() {
        return Country_ID;
    }

    public void setCountryId(int countryID) {
        this.Country_ID = countryID;
    }

    public int getMemberId() {
        return Member_ID;
    }

    public void setMemberId(int memberID) {
        this.Member_ID = memberID;
    }

    public String getOtherCity() {
        return OtherCity;
    }

    public void setOtherCity(String otherCity) {
        this.OtherCity = otherCity;
    }

    public String getSex() {
        return Sex;
    }

    public void setSex(String sex) {
        this.Sex = sex;
    }

    public String getTotalPictures() {
        return TotalPictures;
    }

    /**
     * Sets TotalPictures, the column DbUtils reads it from.
     */
    public void setTotalPictures(String totalPictures) {
        this.TotalPictures = totalPictures;
    }

    public int getIsWap() {
        return IsWap;
    }

    public void setIsWap(int isWap) {
        this.IsWap = isWap;
    }

    public String getLogin() {
        return Login;
    }

    public void setLogin(String login) {
        this.Login = login;
    }

    public int getCityID() {
        return City_ID;
    }

    public void setCityID(int cityID) {
        this.City_ID = cityID;
    }

    public int getIsOnline() {
        return IsOnline;
    }

    public void setIsOnline(int isOnline) {
        this.IsOnline = isOnline;
    }

    public String getPicture() {
        return Picture;
    }

    public void setPicture(String picture) {
        this.Picture = picture;
    }

    public String getPicturesStatus() {
        return PicturesStatus;
    }

    public long getMessageId() {
        return Message_ID;
    }

    public String getHashId() {
        return Hash_ID;
    }

    public int getTargetId() {
        return Target_ID;
    }

    public int getSenderId() {
        return Sender_ID;
    }

    /**
     * The getter is named getSendDateTime but reads SentDateTime; search for both names when
     * renaming.
     */
    public String getSendDateTime() {
        return SentDateTime;
    }

    public int getIsResponsed() {
        return IsResponsed;
    }

    public int getIsRead() {
        return IsRead;
    }

    public void setIsRead(int isRead) {
        this.IsRead = isRead;
    }

    public int getIsNewsLetter() {
        return IsNewsletter;
    }

    public int getIsSympathy() {
        return IsSympathy;
    }

    public int getIsAdverse() {
        return IsAdverse;
    }

    public int getRelationId() {
        return Relation_ID;
    }

    public String getValidUntil() {
        return ValidUntil;
    }

    public long getResponseMessageId() {
        return ResponseMessage_ID;
    }

    public int getShowFullMessage() {
        return ShowFullMessage;
    }

    public String getContent() {
        return Content;
    }

    public String getShortContent() {
        return ShortContent;
    }

    /**
     * Returns the map itself, null when the answer carried no Attachment key; callers share and
     * can change the same map.
     */
    public HashMap<String, String> getAttachment() {
        return Attachment;
    }

    public int getPage() {
        return Page;
    }

    public void setPage(int page) {
        this.Page = page;
    }

    public String getHiddenAsUnpaid() {
        return HiddenAsUnpaid;
    }

    public int getTotalUnread() {
        return TotalUnread;
    }

    public String getCountry() {
        return Country;
    }

    public String getCity() {
        return City;
    }

    /**
     * Same as getAttachment: the parsed map itself, or null.
     */
    public HashMap<String, String> getMyFriendIds() {
        return MyFriendIds;
    }

    public int getFragmentType() {
        return fragmentType;
    }

    public void setFragmentType(int fragmentType) {
        this.fragmentType = fragmentType;
    }

    /**
     * synced has a setter but no getter in this class.
     */
    public void setSynced(int synced) {
        this.synced = synced;
    }
}
