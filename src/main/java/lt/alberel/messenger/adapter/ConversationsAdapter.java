package lt.alberel.messenger.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.selvevik.pxm.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import lt.alberel.messenger.model.User;
import lt.alberel.messenger.utils.ComplexPreferences;
import lt.alberel.messenger.widget.SmiledTextView;

/**
 * Lists conversations, one User per row. Each row shows the avatar, login, last message, its send
 * time, the unread count and the online status.
 */
public class ConversationsAdapter extends BaseAdapter {

    /**
     * Send times are parsed with this pattern. A time from today is shown with timeFormat, and any
     * other day is shown as "dd.MM.yy".
     */
    private SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
	private SimpleDateFormat shortDateFormat = new SimpleDateFormat("dd.MM.yy", Locale.ENGLISH);
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);

    private List<User> mItems;
    private Context mContext;
    private final String mPhotoFileNameBasePrefix;

    public ConversationsAdapter(Context context, List<User> items) {
        mContext = context;
        mItems = items;
        ComplexPreferences sharedPreferences = ComplexPreferences.getDefaultComplexPreferences(context);
        mPhotoFileNameBasePrefix = sharedPreferences.getString("photo_filename_base_prefix_key", "http://static1.photos.example/");
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public User getItem(int position) {
        try {
            return mItems.get(position);
        }catch (ArrayIndexOutOfBoundsException e){
            e.printStackTrace();
            return mItems.get(position-1);
        }

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_conversations_listview, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final User user = getItem(position);
        // Any non-null value, whatever it contains, replaces the message text with "***".
        final String hiddenAsUnpaid = user.getHiddenAsUnpaid();
        String avatar = user.getPicture();
        if (avatar != null && ! avatar.isEmpty()) {
            File f = new File(mContext.getFilesDir(), avatar);
            if (f.exists()) {
                Picasso.with(mContext)
                      .load(f)
                      .into(holder.ivAvatar);
            } else {
                String photoUrl = mPhotoFileNameBasePrefix + "ltbn/" + avatar;
                // Only the remote load falls back to ic_no_avatar on error.
                Picasso.with(mContext)
                      .load(photoUrl)
                      .error(R.drawable.ic_no_avatar)
                      .into(holder.ivAvatar);
            }
        } else {
            holder.ivAvatar.setImageResource(R.drawable.ic_no_avatar);
        }
        holder.tvName.setText(user.getLogin());
		Date date = null;
		// If the send time cannot be parsed, the date field is left empty and the row still
		// renders.
		try {
			date = fullDateFormat.parse(user.getSendDateTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String timeStamp = "";
		if (date != null) {
			// For example, a message sent today at 09:05 shows "09:05". A message from an earlier
			// day shows a two-digit day, month and year.
			if (DateUtils.isToday(date.getTime())) {
				timeStamp = timeFormat.format(date);
			} else {
				timeStamp = shortDateFormat.format(date);
			}
		}
        holder.tvDate.setText(timeStamp);
        if (hiddenAsUnpaid == null){
            holder.tvContent.setSmiledText(user.getContent(), user.getAttachment());
        }else {
            holder.tvContent.setSmiledText("***", null);
        }
        // Bold is used only for an unread message whose sender id equals the member id. The else
        // branch also resets a recycled row to normal.
        if (user.getIsRead() == 0 && user.getMemberId() == user.getSenderId()) {
            holder.tvContent.setTypeface(null, Typeface.BOLD);
        } else {
            holder.tvContent.setTypeface(null, Typeface.NORMAL);
        }
        // The badge is hidden when the count is zero or below.
        if (user.getTotalUnread() > 0) {
            holder.tvUnReadMsgCount.setVisibility(View.VISIBLE);
            // Concatenating with "" produces a String, so setText(CharSequence) is called.
            // setText(int) would instead treat the count as a string resource id.
            holder.tvUnReadMsgCount.setText("" + user.getTotalUnread());
        } else {
            holder.tvUnReadMsgCount.setVisibility(View.GONE);
        }
        if (user.getIsOnline() == 1) {
            if (user.getIsWap() == 1) {
                holder.ivStatus.setImageResource(R.drawable.ic_mobile);
            } else {
                holder.ivStatus.setImageResource(R.drawable.ic_web);
            }
        } else {
            holder.ivStatus.setImageResource(R.drawable.ic_offline);
        }
        return convertView;
    }

    class ViewHolder {
        @InjectView(R.id.ivAvatar)
        ImageView ivAvatar;

        @InjectView(R.id.ivStatus)
        ImageView ivStatus;

        @InjectView(R.id.tvName)
        TextView tvName;

        @InjectView(R.id.tvDate)
        TextView tvDate;

        @InjectView(R.id.tvContent)
        SmiledTextView tvContent;

        @InjectView(R.id.tvUnReadMsgCount)
        TextView tvUnReadMsgCount;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
