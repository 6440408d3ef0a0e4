/*
 * Draws chat rows straight from a database Cursor, one row per message, in the cursor's order.
 * CursorAdapter calls newView to inflate a left or right layout and attach a ViewHolder, then
 * bindView to fill it from the current row. The filled parts are the avatar, the reformatted send
 * time, the content or an unpaid-member notice, the status icon, and the avatar click and content
 * long click callbacks. Columns are read as strings and parsed where numbers are needed, and
 * getUserItem turns a row into a User through DbUtils.
 */
package lt.alberel.messenger.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.selvevik.pxm.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import lt.alberel.messenger.model.LoginResponse;
import lt.alberel.messenger.model.Strings;
import lt.alberel.messenger.model.User;
import lt.alberel.messenger.utils.Callbacks;
import lt.alberel.messenger.utils.ComplexPreferences;
import lt.alberel.messenger.utils.DbUtils;
import lt.alberel.messenger.utils.Logger;
import lt.alberel.messenger.utils.StringUtils;
import lt.alberel.messenger.widget.SmiledTextView;

public class ChatCursorAdapter extends CursorAdapter {
    private static final int LEFT = 0;
    private static final int RIGHT = 1;
    /**
     * Current member id; it is compared with Member_ID for the view type and with Target_ID when
     * choosing the layout to inflate.
     */
    private int mMemberId;
    private Callbacks.SmiledTextViewLongClick mStLongClickCallback;
    private Callbacks.AvatarViewClick mAvatarClickCallback;
    /**
     * Purchase link text; it stays null when no Strings object is stored.
     */
    private String urlText;

    private Strings strings;
    private String url;
    private final String mPhotoFileNameBasePrefix;

    private SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    private SimpleDateFormat fullMessageDateFormat = new SimpleDateFormat("dd.MM.yyyy, HH:mm:ss", Locale.ENGLISH);

    /**
     * Reads the notice strings, payment URL and avatar prefix once from preferences.
     */
    public ChatCursorAdapter(final Context context, final Cursor c, final int memberId,
                             final Callbacks.SmiledTextViewLongClick stLongClickCallback, final Callbacks.AvatarViewClick userAvatarCallback) {
        super(context, c);
        mMemberId = memberId;
        mStLongClickCallback = stLongClickCallback;
        mAvatarClickCallback = userAvatarCallback;

        final ComplexPreferences defaultPrefs = ComplexPreferences.getDefaultComplexPreferences(context);
        strings = defaultPrefs.getObject("strings", Strings.class);
        if (strings != null) {
            urlText = strings.getPurchaseLinkText();
        }
        final LoginResponse response = defaultPrefs.getObject("last_login_response", LoginResponse.class);
        if (response != null) {
            url = response.getPaymentUrl();
        }
        mPhotoFileNameBasePrefix = defaultPrefs.getString("photo_filename_base_prefix_key", "http://static1.photos.example/");
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(final int position) {
        // CursorAdapter.getItem moves the cursor to position and returns it, so the column read
        // below comes from that row.
        final Cursor cursor = (Cursor) getItem(position);
        // A row whose Member_ID equals the current member is LEFT (0), any other is RIGHT (1),
        // within the 2 types reported above.
        final int user = cursor.getInt(cursor.getColumnIndex("Member_ID"));

        if (user == mMemberId) {
            return LEFT;
        } else {
            return RIGHT;
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final View view;
        ViewHolder holder;

        // The layout is chosen by Target_ID: a target other than the current member gets the left
        // layout.
        final int user = cursor.getInt(cursor.getColumnIndex("Target_ID"));

        if (user != mMemberId) {
            view = View.inflate(context, R.layout.item_left_message_listview, null);
            holder = new ViewHolder(view);
        } else {
            view = View.inflate(context, R.layout.item_right_message_listview, null);
            holder = new ViewHolder(view);
        }

        view.setTag(holder);

        return view;
    }

    @Override
    public void bindView(View convertView, Context context, Cursor cursor) {
        // Nothing is drawn for a missing or empty cursor.
        if (cursor == null || cursor.getCount() == 0) {
            return;
        }

        final ViewHolder holder = (ViewHolder) convertView.getTag();
        final String sentDateTime = cursor.getString(cursor.getColumnIndex("SentDateTime"));
        final String content = cursor.getString(cursor.getColumnIndex("Content"));
        final String attachments = cursor.getString(cursor.getColumnIndex("Attachment"));
        final String photoFileName = cursor.getString(cursor.getColumnIndex("Picture"));
        final String notice = cursor.getString(cursor.getColumnIndex("HiddenAsUnpaid"));
        final String memberId = cursor.getString(cursor.getColumnIndex("Member_ID"));
        final String msgId = cursor.getString(cursor.getColumnIndex("Message_ID"));
        final String isRead = cursor.getString(cursor.getColumnIndex("IsRead"));
        // The sender id stays -1 when the column is not a number; the final copy below lets the
        // long click listener capture it.
        int senderId = -1;
        try {
            senderId = Integer.parseInt(cursor.getString(cursor.getColumnIndex("Sender_ID")));
        } catch (NumberFormatException e) {
            Logger.e(e.getMessage(), e);
        }
        final int msgUserId = senderId;
        // Avatar order: a file of that name in app-private storage, then a URL built from the
        // prefix, "ltbn/" and the name, and a placeholder when the name is empty.
        if (!photoFileName.isEmpty()) {
            File path = context.getFilesDir();
            final File photoFile = new File(path, photoFileName);
            if (photoFile.exists()) {
                Picasso.with(context).load(photoFile).into(holder.ivAvatar);
            } else {
                final String photoUrl = mPhotoFileNameBasePrefix + "ltbn/" + photoFileName;
                Picasso.with(context).load(photoUrl).into(holder.ivAvatar);
            }
        } else {
            holder.ivAvatar.setImageResource(R.drawable.ic_no_avatar);
        }

        // The listeners capture this row's values at bind time, so they stay tied to the message
        // even after the cursor moves.
        holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (mAvatarClickCallback != null) {
                    mAvatarClickCallback.onAvatarViewClick(Long.parseLong(memberId));
                }
            }
        });

        // A send time that fails to parse leaves the date text empty.
        Date parsedDate = null;
        try {
            parsedDate = fullDateFormat.parse(sentDateTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String date = "";
        if (parsedDate != null) {
            date = fullMessageDateFormat.format(parsedDate);
        }
        holder.tvDate.setText(date);
        if (notice == null) {
            // DbUtils turns the stored attachment string into the map that SmiledTextView takes.
            holder.tvContent.setSmiledText(content, DbUtils.getHashMapFromString(attachments));
            holder.tvContent.openInExternalBrowser(false);
        } else {
            final HashMap<String, String> htmlLinks = new HashMap<String, String>();
            htmlLinks.put(urlText, url);
            holder.tvContent.setSmiledText(strings.getNoticeHiddenForUnpaidMembers(), htmlLinks);
            holder.tvContent.openInExternalBrowser(true);
        }

        holder.tvContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                if (mStLongClickCallback != null) {
                    // The attachment string loses its first and last characters and is split on
                    // commas, so [p,q] becomes p and q. The message id and read flag are parsed
                    // from their string columns only when the long click happens.
                    mStLongClickCallback.onSmiledTextViewLongClick(content,
                            attachments != null ? StringUtils.parseAttachments(attachments.substring(1, attachments.length() - 1).split(",")) : null,
                            Long.parseLong(msgId),
                            Integer.parseInt(isRead),
                            msgUserId);
                }
                return true;
            }
        });

        // IsOnline and IsWap are compared as the text "1"; any other value counts as offline or as
        // web.
        final String isWap = cursor.getString(cursor.getColumnIndex("IsWap"));
        if (cursor.getString(cursor.getColumnIndex("IsOnline")).equals("1")) {
            if (isWap.equals("1")) {
                holder.ivStatus.setImageResource(R.drawable.ic_mobile);
            } else {
                holder.ivStatus.setImageResource(R.drawable.ic_web);
            }
        } else {
            holder.ivStatus.setImageResource(R.drawable.ic_offline);
        }
    }

    /**
     * Builds a full User from the row at position, for callers that need more than the drawn
     * columns.
     */
    public User getUserItem(final int position) {
        return DbUtils.getUserFromCursor(getCursor(), position);
    }

    /**
     * Caches the four row views per inflated layout; ButterKnife.inject fills them by id, so both
     * layouts need all four.
     */
    class ViewHolder {
        @InjectView(R.id.ivAvatar)
        ImageView ivAvatar;

        @InjectView(R.id.ivStatus)
        ImageView ivStatus;

        @InjectView(R.id.tvDate)
        TextView tvDate;

        @InjectView(R.id.tvContent)
        SmiledTextView tvContent;

        public ViewHolder(final View v) {
            ButterKnife.inject(this, v);
        }
    }
}
