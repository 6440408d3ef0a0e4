/*
 * Gson fills the server's UI texts from the strings object. Each private field has a getter; the
 * Error fields are public and have no getter, so code reads them by field access. KeepHistoryXDays
 * and MsgAction hold texts by position, and Objective pairs names with ids. Any key the answer
 * lacks leaves its field null, and neither the getters nor anything else here falls back to a
 * default text.
 */
package lt.alberel.messenger.model;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * The server's translated texts, each field named as its translation key.
 */
public class Strings {

    /**
     * No field has SerializedName, so each field name must match its JSON key exactly, case
     * included; renaming a field means the server's text is no longer read into it.
     */
    @Expose
    private String Age;

    /**
     * The Btn fields hold button captions. Their getters below follow the same order as the
     * fields.
     */
    @Expose
    private String BtnAdd;

    @Expose
    private String BtnCancel;

    @Expose
    private String BtnCreateAccount;

    @Expose
    private String BtnFriend;

    @Expose
    private String BtnLogin;

    @Expose
    private String BtnNewMessage;

    @Expose
    private String BtnNo;

    @Expose
    private String BtnSendPassword;

    @Expose
    private String BtnYes;

    @Expose
    private String DontHaveAccountRegister;

    @Expose
    private String EnterBirthDate;

    @Expose
    private String EnterCity;

    @Expose
    private String EnterEmail;

    @Expose
    private String EnterPassword;

    @Expose
    private String EnterSex;

    @Expose
    private String EnterUsername;

    @Expose
    private String ForgotInstructions;

    @Expose
    private String ForgotPassword;

    /**
     * IAmLookingFor is a single text, while the sex and looking-for choices themselves come from
     * Objective.
     */
    @Expose
    private String IAmLookingFor;

    /**
     * All, 1 day, 7 days, 30 days.
     */
    @Expose
    private List<String> KeepHistoryXDays;

    /**
     * The Menu fields are single texts, one for each menu entry name.
     */
    @Expose
    private String MenuFriendsList;

    @Expose
    private String MenuLatestMessages;

    @Expose
    private String MenuMessengerActive;

    @Expose
    private String MenuSettings;

    @Expose
    private String MessagePasswordSuccessfullySent;

    /**
     * Copy, remove, forward, seen, forwarded.
     */
    @Expose
    private List<String> MsgAction;

    /**
     * These texts are used as given; no formatting or placeholder handling happens here.
     */
    @Expose
    private String NoticeHiddenForUnpaidMembers;

    /**
     * Sex / looking-for choices; entries 1 to 3 are the sexes.
     */
    @Expose
    private StringArray Objective;

    @Expose
    private String PurchaseLinkText;

    @Expose
    private String RememberLoginInfo;

    @Expose
    private String Search;

    @Expose
    private String SettingLights;

    @Expose
    private String SettingLogout;

    @Expose
    private String SettingNotifications;

    @Expose
    private String SettingQuestion;

    @Expose
    private String SettingSound;

    @Expose
    private String SettingVibrate;

    @Expose
    private String TblHdrBirthDate;

    @Expose
    private String TblHdrCity;

    @Expose
    private String TblHdrCountry;

    @Expose
    private String TblHdrCreateNewAccount;

    @Expose
    private String TblHdrEmail;

    @Expose
    private String TblHdrLogin;

    @Expose
    private String TblHdrPassword;

    @Expose
    private String TblHdrPasswordConf;

    @Expose
    private String TblHdrSeeksFor;

    @Expose
    private String TblHdrSex;

    @Expose
    private String TblHdrUsername;

    @Expose
    private String UserIsOffline;

    @Expose
    private String UserIsOnline;

    /*
     * Error codes the server answers with. ApiController finds a code among the field names and
     * reads the text by reflection, so these are public.
     */
    @Expose
    public String ErrorActionIsProtected;

    /**
     * A server error code gets a text only once a public field of exactly that name is added here;
     * being public, these fields need no getter.
     */
    @Expose
    public String ErrorPageIsProtected;

    @Expose
    public String ErrorSimpleManMessagesProhibited;

    @Expose
    public String ErrorSimpleMenRepliesRestriction;

    @Expose
    public String ErrorSimpleCoupleMessagesProhibited;

    @Expose
    public String ErrorSimpleCoupleRepliesRestriction;

    @Expose
    public String ErrorWeeklyWomanOutboxSizeExceeded;

    /**
     * Each getter returns the parsed text, or null if the server left the key out.
     */
    public String getAge() {
        return Age;
    }

    public String getBtnAdd() {
        return BtnAdd;
    }

    public String getBtnCancel() {
        return BtnCancel;
    }

    public String getBtnCreateAccount() {
        return BtnCreateAccount;
    }

    public String getBtnFriend() {
        return BtnFriend;
    }

    public String getBtnLogin() {
        return BtnLogin;
    }

    public String getBtnNewMessage() {
        return BtnNewMessage;
    }

    public String getBtnNo() {
        return BtnNo;
    }

    public String getBtnSendPassword() {
        return BtnSendPassword;
    }

    public String getBtnYes() {
        return BtnYes;
    }

    public String getDontHaveAccountRegister() {
        return DontHaveAccountRegister;
    }

    public String getEnterBirthDate() {
        return EnterBirthDate;
    }

    public String getEnterCity() {
        return EnterCity;
    }

    public String getEnterEmail() {
        return EnterEmail;
    }

    public String getEnterPassword() {
        return EnterPassword;
    }

    public String getEnterSex() {
        return EnterSex;
    }

    public String getEnterUsername() {
        return EnterUsername;
    }

    public String getForgotInstructions() {
        return ForgotInstructions;
    }

    public String getForgotPassword() {
        return ForgotPassword;
    }

    public String getIAmLookingFor() {
        return IAmLookingFor;
    }

    /**
     * Returns the list itself, so a caller that changes it changes this object's list too; null if
     * the key was missing.
     */
    public List<String> getKeepHistoryXDays() {
        return KeepHistoryXDays;
    }

    public String getMenuFriendsList() {
        return MenuFriendsList;
    }

    public String getMenuLatestMessages() {
        return MenuLatestMessages;
    }

    public String getMenuMessengerActive() {
        return MenuMessengerActive;
    }

    public String getMenuSettings() {
        return MenuSettings;
    }

    public String getMessagePasswordSuccessfullySent() {
        return MessagePasswordSuccessfullySent;
    }

    /**
     * Same as getKeepHistoryXDays: the list itself, read by position, or null.
     */
    public List<String> getMsgAction() {
        return MsgAction;
    }

    public String getNoticeHiddenForUnpaidMembers() {
        return NoticeHiddenForUnpaidMembers;
    }

    /**
     * Returns the parsed StringArray as is; its names and ids match by index, as DropDownAdapter
     * reads them.
     */
    public StringArray getObjective() {
        return Objective;
    }

    public String getPurchaseLinkText() {
        return PurchaseLinkText;
    }

    public String getRememberLoginInfo() {
        return RememberLoginInfo;
    }

    public String getSearch() {
        return Search;
    }

    public String getSettingLights() {
        return SettingLights;
    }

    public String getSettingLogout() {
        return SettingLogout;
    }

    public String getSettingNotifications() {
        return SettingNotifications;
    }

    public String getSettingQuestion() {
        return SettingQuestion;
    }

    public String getSettingSound() {
        return SettingSound;
    }

    public String getSettingVibrate() {
        return SettingVibrate;
    }

    public String getTblHdrBirthDate() {
        return TblHdrBirthDate;
    }

    public String getTblHdrCity() {
        return TblHdrCity;
    }

    public String getTblHdrCountry() {
        return TblHdrCountry;
    }

    public String getTblHdrCreateNewAccount() {
        return TblHdrCreateNewAccount;
    }

    public String getTblHdrEmail() {
        return TblHdrEmail;
    }

    public String getTblHdrLogin() {
        return TblHdrLogin;
    }

    public String getTblHdrPassword() {
        return TblHdrPassword;
    }

    public String getTblHdrPasswordConf() {
        return TblHdrPasswordConf;
    }

    public String getTblHdrSeeksFor() {
        return TblHdrSeeksFor;
    }

    public String getTblHdrSex() {
        return TblHdrSex;
    }

    public String getTblHdrUsername() {
        return TblHdrUsername;
    }

    public String getUserIsOffline() {
        return UserIsOffline;
    }

    /**
     * Online and offline texts are separate fields; this class does not choose between them.
     */
    public String getUserIsOnline() {
        return UserIsOnline;
    }
}
