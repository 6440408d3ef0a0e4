package lt.alberel.messenger.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvevik.pxm.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import lt.alberel.messenger.model.User;
import lt.alberel.messenger.utils.ComplexPreferences;
import lt.alberel.messenger.utils.DbUtils;
import lt.alberel.messenger.widget.SmiledTextView;

/**
 * Conversation list read directly from a database cursor. CursorAdapter moves the cursor to the
 * row before calling bindView.
 */
public class ConversationsCursorAdapter extends CursorAdapter {

    /**
     * Send times are parsed with this pattern. They are shown as time of day when from today,
     * otherwise as "dd.MM.yy".
     */
    private SimpleDateFormat mFullDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
	private SimpleDateFormat mShortDateFormat = new SimpleDateFormat("dd.MM.yy", Locale.ENGLISH);
	private SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
	private final String mPhotoFileNameBasePrefix;

    public ConversationsCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor);
        ComplexPreferences sharedPreferences = ComplexPreferences.getDefaultComplexPreferences(context);
        mPhotoFileNameBasePrefix = sharedPreferences.getString("photo_filename_base_prefix_key", "http://static1.photos.example/");
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false so the list can attach the row itself, while parent still supplies
        // the layout params.
        return LayoutInflater.from(context).inflate(R.layout.item_conversations_listview, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
		// With no cursor there is nothing to bind, and the row keeps its previous content.
		if (cursor == null) {
			return;
		}
		// Views are looked up on every bind because no holder is kept.
		ImageView ivAvatar = (ImageView) view.findViewById(R.id.ivAvatar);
		ImageView ivStatus = (ImageView) view.findViewById(R.id.ivStatus);
		TextView tvName = (TextView) view.findViewById(R.id.tvName);
		TextView tvDate = (TextView) view.findViewById(R.id.tvDate);
		SmiledTextView tvContent = (SmiledTextView) view.findViewById(R.id.tvContent);
		TextView tvUnReadMsgCount = (TextView) view.findViewById(R.id.tvUnReadMsgCount);
		// The cursor must supply every column read in this method, since they are looked up by
		// name.
		String login = cursor.getString(cursor.getColumnIndex("Login"));
		String sendDateTime = cursor.getString(cursor.getColumnIndex("SentDateTime"));
		String content = cursor.getString(cursor.getColumnIndex("Content"));
		String attachment = cursor.getString(cursor.getColumnIndex("Attachment"));
		String avatar = cursor.getString(cursor.getColumnIndex("Picture"));
		String hiddenAsUnpaid = cursor.getString(cursor.getColumnIndex("HiddenAsUnpaid"));
		int isRead = cursor.getInt(cursor.getColumnIndex("IsRead"));
		String totalUnread = cursor.getString(cursor.getColumnIndex("TotalUnread"));
		// Picture must be non-null here. An empty value selects the placeholder.
		if (!avatar.isEmpty()) {
			File f = new File(context.getFilesDir(), avatar);
			if (f.exists()) {
				Picasso.with(context).load(f).into(ivAvatar);
			} else {
				String photoUrl = mPhotoFileNameBasePrefix + "ltbn/" + avatar;
				Picasso.with(context).load(photoUrl).into(ivAvatar);
			}
		} else {
			ivAvatar.setImageResource(R.drawable.ic_no_avatar);
		}
		tvName.setText(login);
		Date date = null;
		try {
			date = mFullDateFormat.parse(sendDateTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String timeStamp = "";
		if (date != null) {
			if (DateUtils.isToday(date.getTime())) {
				timeStamp = mTimeFormat.format(date);
			} else {
				timeStamp = mShortDateFormat.format(date);
			}
		}
		tvDate.setText(timeStamp);
		if (hiddenAsUnpaid == null) {
			// The attachment is stored as a string and converted to a map before display.
			tvContent.setSmiledText(content, DbUtils.getHashMapFromString(attachment));
		} else {
			tvContent.setSmiledText("***", null);
		}
        // Bold depends only on IsRead being 0. No sender check is made.
        if (isRead == 0){
            tvContent.setTypeface(null, Typeface.BOLD);
        } else {
            tvContent.setTypeface(null, Typeface.NORMAL);
        }
		int unread = 0;
		// TotalUnread arrives as text. A null value counts as zero, and non-numeric text makes
		// parseInt throw.
		if (totalUnread != null) {
			unread = Integer.parseInt(totalUnread);
		}
		if (unread > 0) {
			tvUnReadMsgCount.setVisibility(View.VISIBLE);
			tvUnReadMsgCount.setText("" + unread);
		} else {
			tvUnReadMsgCount.setVisibility(View.GONE);
		}
		String isWap = cursor.getString(cursor.getColumnIndex("IsWap"));
		String isOnline = cursor.getString(cursor.getColumnIndex("IsOnline"));
		// Status is compared as the text "1", so IsOnline must be non-null, and IsWap must be
		// non-null when the contact is online.
		if (isOnline.equals("1")) {
			if (isWap.equals("1")) {
				ivStatus.setImageResource(R.drawable.ic_mobile);
			} else {
				ivStatus.setImageResource(R.drawable.ic_web);
			}
		} else {
			ivStatus.setImageResource(R.drawable.ic_offline);
		}

    }

	/**
	 * Reads the User at the given position of the current cursor.
	 *
	 * @param position position of User item in the cursor
	 * @return User
	 */
	@Override
	public User getItem(int position) {
		return DbUtils.getUserFromCursor(getCursor(), position);
	}

}
