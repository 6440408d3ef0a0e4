/*
 * Receives Firebase Cloud Messaging traffic: a refreshed token is reported to the server, and a
 * data message of type new_message updates the app icon badge and the global unread count. It then
 * either broadcasts the message id to open screens or posts a system notification. The static
 * tally of new messages and their senders is shared by every instance and by resetNewMessages,
 * which subtracts the tally from the global unread count and clears it. Posting a notification and
 * resetting both hold the class lock, so the sender map is never cleared while a layout is being
 * chosen. Both notification layouts replace a single notification with id 0.
 */
package lt.alberel.messenger.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.selvevik.pxm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lt.alberel.messenger.CustomHttpManager.ApiRequest;
import lt.alberel.messenger.AlberelApplication;
import lt.alberel.messenger.activity.LoginActivity;
import lt.alberel.messenger.fragment.ChatFragment;
import lt.alberel.messenger.fragment.ConversationsFragment;
import lt.alberel.messenger.model.Smiles;
import lt.alberel.messenger.model.SpanPicture;
import lt.alberel.messenger.utils.ComplexPreferences;
import lt.alberel.messenger.utils.Logger;
import lt.alberel.messenger.utils.SharedPreffs;

import me.leolin.shortcutbadger.ShortcutBadger;

public class AlberelGcmListenerService extends FirebaseMessagingService {

    /**
     * Keys read from the push data map; MESSAGE_ID also matches the extra name that
     * sendPushBroadcast writes.
     */
    public static final String MESSAGE_ID = "message_id";
    private static final String MSG_TYPE = "msg_type";
    private static final String NEW_MESSAGE = "new_message";
    private static final String USERNAME = "username";
    private static final String CONTENT = "content";
    private static final String SENT_DATE_TIME = "sent_date_time";
    private static final String TARGET = "target";
    private static final String MEMBER_ID = "member_id";
    private static final String TARGET_ID = "target_id";
    /**
     * Server-reported total_unread from the latest push handled by this instance;
     * getNotificationBuilder shows it as the notification number when it is above zero.
     */
    private int unreadMessagesCount = 0;

    /**
     * Count of notified messages since the last reset, static like the map below, so every service
     * instance adds to the same tally.
     */
    private static int sNewMessagesCount;
    /**
     * Sender name per member id since the last reset; a second message from the same member
     * overwrites the name, so the size counts distinct senders.
     */
    private static HashMap<Integer, String> sNewMessagesFrom = new HashMap<>();

    /**
     * Takes the class lock shared with sendNotification. Example: UNREAD_MESSAGES 5 with 2 tallied
     * messages leaves 3, and the badge and the saved badge both become 3; a result of zero or
     * below removes the badge and saves 0.
     */
    public static synchronized void resetNewMessages() {
        Logger.e("reset new messages " + sNewMessagesCount);
        AlberelApplication.UNREAD_MESSAGES -= sNewMessagesCount;
        if (AlberelApplication.UNREAD_MESSAGES > 0) {
            // Set badge
            ShortcutBadger.applyCount(AlberelApplication.getContext(), AlberelApplication.UNREAD_MESSAGES);
            SharedPreffs.saveBadge(AlberelApplication.getContext(), AlberelApplication.UNREAD_MESSAGES);
        } else {
            ShortcutBadger.removeCount(AlberelApplication.getContext());
            SharedPreffs.saveBadge(AlberelApplication.getContext(), 0);
        }
        Logger.e("MESSAGE IS READ");
        // Cleared only after the subtraction above, which needs the old count.
        sNewMessagesCount = 0;
        sNewMessagesFrom.clear();
    }

    public static boolean isNewMessagesFromContainsId(int memberId) {
        return sNewMessagesFrom.containsKey(memberId);
    }

    public static boolean isNewMessagesFromOneUser() {
        // Also true when no sender is tallied, since only sizes of two or more count as several.
        return sNewMessagesFrom.size() < 2;
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        try {
            Logger.e("onNewToken " + token);
            // Reports the new token to the server as query parameters of a GET request; any
            // failure is only printed and is not retried here.
            String url = "https://api.messenger.example/profile/gcms/?new_reg_id=" + token + "&key_os=android";
            ApiRequest.getRequest(url);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Logger.e("#####################################");
        Logger.e("From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Logger.e("Message data payload: " + remoteMessage.getData());
            // Only data messages reach handlePush; a notification-only payload is just logged.
            handlePush(remoteMessage);
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Logger.e("Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    private void handlePush(final RemoteMessage remoteMessage) {
        try {
            ComplexPreferences preferences = ComplexPreferences.getDefaultComplexPreferences(getApplicationContext());
            // A missing msg_type throws on equals, and like every other failure in this method it
            // is caught below and only printed, so the push is dropped.
            String msgType = remoteMessage.getData().get(MSG_TYPE);
            if (msgType.equals(NEW_MESSAGE)) {
                final String username = remoteMessage.getData().get(USERNAME);
                final String content = remoteMessage.getData().get(CONTENT);
                final String messageId = remoteMessage.getData().get(MESSAGE_ID);
                final String sentDateTime = remoteMessage.getData().get(SENT_DATE_TIME);
                final String target = remoteMessage.getData().get(TARGET);
                // total_unread must parse as an integer; otherwise the exception skips the rest of
                // this push, including the badge update.
                unreadMessagesCount = Integer.parseInt(remoteMessage.getData().get("total_unread"));
                // The saved badge, the global unread count and the icon badge are all replaced by
                // the server total rather than incremented; a total of zero removes the icon
                // badge.
                SharedPreffs.saveBadge(this, unreadMessagesCount);
                AlberelApplication.UNREAD_MESSAGES = unreadMessagesCount;
                if (unreadMessagesCount == 0) {
                    ShortcutBadger.removeCount(this);
                } else {
                    ShortcutBadger.applyCount(this, unreadMessagesCount);
                }
                // A missing or bad target_id stays -1 and can never match below, because the saved
                // id is also checked against -1.
                int targetId = -1;
                try {
                    targetId = Integer.parseInt(remoteMessage.getData().get(TARGET_ID));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // A missing or bad member_id stays 0, and sendNotification returns without
                // notifying for member 0.
                int memberId = 0;
                try {
                    memberId = Integer.parseInt(remoteMessage.getData().get(MEMBER_ID));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // Check if it should show notification
                if (preferences.contains("last_member_id")) {
                    final int lastMemberId = preferences.getInt("last_member_id", -1);
                    // Only pushes whose target_id equals the saved last_member_id are acted on;
                    // any other push has still updated the badge above but shows nothing.
                    if (lastMemberId != -1 && lastMemberId == targetId) {
                        // When the open chat is with this sender, the chat gets the message id by
                        // broadcast and no notification is posted.
                        if (ChatFragment.currMemberId == memberId) {
                            sendPushBroadcast(messageId);
                        } else {
                            // An active conversation list is also told by broadcast, but the
                            // notification is still posted.
                            if (ConversationsFragment.fragmentActive) {
                                sendPushBroadcast(messageId);
                            }
                            // Holds the class lock so the tally and the layout choice cannot
                            // interleave with resetNewMessages or with another push.
                            synchronized (AlberelGcmListenerService.class) {
                                sendNotification(username, content, memberId);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * mid must be a decimal long; a parse failure propagates to handlePush's catch, which then
     * skips any notification for that push.
     */
    private void sendPushBroadcast(final String mid) {
        Intent intent = new Intent();
        intent.setAction("action.push");
        intent.putExtra("message_id", Long.parseLong(mid));
        sendBroadcast(intent);
    }

    /**
     * Called under the class lock, which resetNewMessages also holds, so the tally update and the
     * layout choice read a consistent map.
     */
    private void sendNotification(String username, String content, int memberId) {
        ComplexPreferences preferences = ComplexPreferences.getDefaultComplexPreferences(getApplicationContext());
        // Muted notifications and member id 0 return before the tally, so such messages are also
        // not subtracted later by resetNewMessages.
        if (!preferences.getBoolean("notifications", true)
                || memberId == 0
        ) {
            return;
        }
        // The tally comes first so the size check sees this sender: the first sender gives size 1
        // and the one-user layout, and a second distinct sender switches to the summary.
        addNewMessage(memberId, username);
        if (sNewMessagesFrom.size() > 1) {
            sendNotificationFewUsers(preferences);
        } else {
            sendNotificationOneUser(username, content, memberId, preferences);
        }
    }

    private void sendNotificationOneUser(String username, String content, int memberId, ComplexPreferences preferences) {
        //pending intent when user press notification
        Intent intentToLaunch = LoginActivity.newIntent(AlberelGcmListenerService.this, memberId);
        intentToLaunch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent, overwriting its
        // extras with this member's id; FLAG_ONE_SHOT lets it fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(AlberelGcmListenerService.this, 0, intentToLaunch, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        // Strip smile codes from content
        List<SpanPicture> smilesList = new ArrayList<>();
        Smiles smiles = preferences.getObject("key_smiles", Smiles.class);
        if (smiles != null) {
            smilesList = smiles.getSmilesList();
        }
        // Each saved smile pattern is compiled as a regular expression and every match is removed;
        // with no saved smiles the text stays as it is.
        for (SpanPicture smile : smilesList) {
            Matcher matcher = Pattern.compile(smile.getPattern()).matcher(content);
            content = matcher.replaceAll("");
        }
        // Example: user Ann and text hi give Ann: "hi", which is then parsed as HTML, so markup
        // inside the message is rendered rather than shown literally.
        content = username + ": \"" + content + "\"";
        NotificationCompat.Builder builder = getNotificationBuilder(preferences, getString(R.string.app_name), Html.fromHtml(content), pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification of the app before posting, so only the newest one is visible.
        notificationManager.cancelAll();

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Same channel id that getNotificationBuilder passes to the builder; the channel is
            // created again on every post.
            String channelId = "PXMMessanger";
            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    "PXM Messanger",
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("Channel description");
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            channel.enableVibration(true);
            channel.setShowBadge(true);
            notificationManager.createNotificationChannel(channel);
        }
        // Id 0 is shared with the summary layout, so either layout replaces the other.
        notificationManager.notify(0, builder.build());
    }

    private void sendNotificationFewUsers(ComplexPreferences preferences) {
        // Launches with 0 instead of one member's id, because the summary covers several senders.
        Intent intent = LoginActivity.newIntent(AlberelGcmListenerService.this, 0L);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(AlberelGcmListenerService.this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        // Example: senders Ann and Bob build "from Ann, Bob, ", and the substring below drops the
        // final comma and space to give "from Ann, Bob"; the order follows HashMap iteration, not
        // arrival.
        StringBuffer stringBuffer = new StringBuffer("from ");
        for (String name : sNewMessagesFrom.values()) {
            stringBuffer.append(name + ", ");
        }
        // Counts every tallied message, not senders: three messages from two members give "3
        // unread messages".
        String title = sNewMessagesCount + " " + "unread messages";
        NotificationCompat.Builder builder = getNotificationBuilder(preferences, title, stringBuffer.substring(0, stringBuffer.length() - 2), pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "PXMMessanger";
            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    "PXM Messanger",
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("PXMMessanger");
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            channel.enableVibration(true);
            channel.setShowBadge(true);
            notificationManager.createNotificationChannel(channel);
        }
        notificationManager.notify(0, builder.build());
    }

    private NotificationCompat.Builder getNotificationBuilder(ComplexPreferences preferences, String title, CharSequence content, PendingIntent pendingIntent) {
        // Sound, vibrate and lights preferences are read on every call, defaulting to on, off and
        // on.
        final boolean isNotificationSoundEnabled = preferences.getBoolean("sound", true);
        final boolean isNotificationVibrationEnabled = preferences.getBoolean("vibrate", false);
        final boolean isNotificationLightsEnabled = preferences.getBoolean("lights", true);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = null;
        // Uses the channel-aware constructor from API 24 up and the plain one below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notificationBuilder = new NotificationCompat.Builder(AlberelGcmListenerService.this, "PXMMessanger");
        } else {
            notificationBuilder = new NotificationCompat.Builder(AlberelGcmListenerService.this);
        }

        notificationBuilder.
                setSmallIcon(R.drawable.ic_launcher).
                setContentTitle(title).
                setContentText(content).
                setAutoCancel(true).
                setContentIntent(pendingIntent);
        // With lights on the LED is white, 1000 ms on and 5000 ms off; with lights off both
        // durations are 0.
        notificationBuilder.setLights(Color.WHITE, isNotificationLightsEnabled ? 1000 : 0, isNotificationLightsEnabled ? 5000 : 0);
        // A disabled sound sets Uri.EMPTY and disabled vibration sets the pattern {0}, instead of
        // leaving the builder defaults.
        notificationBuilder.setSound(isNotificationSoundEnabled ? soundUri : Uri.EMPTY);
        notificationBuilder.setVibrate(isNotificationVibrationEnabled ? new long[]{200, 200, 200} : new long[]{0});
        // Reads the instance field set by handlePush; zero leaves the number unset.
        if (unreadMessagesCount > 0) {
            notificationBuilder.setNumber(unreadMessagesCount);
        }
        return notificationBuilder;
    }

    /**
     * Called only from sendNotification, under the class lock.
     */
    private void addNewMessage(int memberId, String username) {
        sNewMessagesCount++;
        sNewMessagesFrom.put(memberId, username);
    }
}
