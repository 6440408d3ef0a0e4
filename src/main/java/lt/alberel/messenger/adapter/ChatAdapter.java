/*
 * Backs a chat ListView with an in-memory list of User messages stored newest first, which getItem
 * turns into oldest-first display order. Each row uses one of two layouts chosen by
 * getItemViewType. getView fills the avatar, the reformatted send time, the message text or an
 * unpaid-member notice with a purchase link, and a status icon, and it wires avatar clicks and
 * content long clicks to the callbacks. The mutators change the list and then call
 * notifyDataSetChanged so the ListView redraws.
 */
package lt.alberel.messenger.adapter;

import android.content.Context;
import android.graphics.Typeface;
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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import lt.alberel.messenger.model.LoginResponse;
import lt.alberel.messenger.model.Strings;
import lt.alberel.messenger.model.User;
import lt.alberel.messenger.utils.Callbacks;
import lt.alberel.messenger.utils.ComplexPreferences;
import lt.alberel.messenger.utils.Logger;
import lt.alberel.messenger.utils.StringUtils;
import lt.alberel.messenger.widget.SmiledTextView;

public class ChatAdapter extends BaseAdapter {

	/**
	 * The view type values must stay 0 and 1: getViewTypeCount returns 2, and ListView expects
	 * types in the range 0 to count minus 1.
	 */
	private static final int LEFT = 0;
	private static final int RIGHT = 1;

	private Context mContext;
	/**
	 * Holds the list passed to the constructor, not a copy, so changes the caller makes through
	 * its own reference show up here after the next redraw.
	 */
	private List<User> mItems;
	/**
	 * Id of the current member; a message whose target id equals it is drawn with the right
	 * layout.
	 */
	private int mMemberId;
	private Callbacks.SmiledTextViewLongClick mStLongClickCallback;
	private Callbacks.AvatarViewClick mAvatarClickCallback;

	private Strings strings;
	/**
	 * Text of the purchase link in unpaid notices; it stays empty when no Strings object is
	 * stored.
	 */
	private String urlText = "";
	/**
	 * Payment URL from the last stored login response; null when none is stored.
	 */
	private String url;
    private String mPhotoFileNameBasePrefix;

	/**
	 * Parses the stored send time; fullMessageDateFormat re-prints it day first, and both
	 * instances are shared by every row.
	 */
	private SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
	private SimpleDateFormat fullMessageDateFormat = new SimpleDateFormat("dd.MM.yyyy, HH:mm:ss", Locale.ENGLISH);

	public ChatAdapter(final Context context, final List<User> items,
			final int memberId, final Callbacks.SmiledTextViewLongClick stLongClickCallback, final Callbacks.AvatarViewClick userAvatarCallback) {
		super();
		mContext = context;
		mItems = items;
		mMemberId = memberId;

		mStLongClickCallback = stLongClickCallback;
		mAvatarClickCallback = userAvatarCallback;

		// Preferences are read once here, so the notice strings, URL and avatar prefix are not
		// refreshed during the adapter's life.
		final ComplexPreferences defaultPrefs = ComplexPreferences.getDefaultComplexPreferences(context);
		strings = defaultPrefs.getObject("strings", Strings.class);

		if (strings != null) {
			urlText = strings.getPurchaseLinkText();
		}

		final LoginResponse response = defaultPrefs.getObject("last_login_response", LoginResponse.class);

		if (response != null) {
			url = response.getPaymentUrl();
		}
        // Base of remote avatar URLs; a stored value replaces the built-in default.
        mPhotoFileNameBasePrefix = defaultPrefs.getString("photo_filename_base_prefix_key", "http://static1.photos.example/");
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	// Items are kept newest first, the list shows them oldest first
	@Override
	public User getItem(final int position) {
		// With 5 items, position 0 reads index 4 and position 4 reads index 0.
		return mItems.get(getCount() - position - 1);
	}

	/**
	 * Appending puts these at the old end of the newest-first list, so they appear at the top of
	 * the view.
	 */
	public void addItems(final List<User> items) {
		mItems.addAll(items);
		notifyDataSetChanged();
	}

	public void addItem(final User item) {
		mItems.add(item);
		notifyDataSetChanged();
	}

	/**
	 * Index 0 is the newest slot, which getItem shows at the bottom of the list.
	 */
	public void addNewItem(final User item) {
		mItems.add(0, item);
		notifyDataSetChanged();
	}

	/**
	 * Works on the storage index, not the display position; an unknown id changes nothing and
	 * skips the redraw.
	 */
	public void removeItem(final Long messageId) {
		final int position = getIndexByMsgId(messageId);
		if (position == -1) {
			return;
		}
		mItems.remove(position);
		notifyDataSetChanged();
	}

	/**
	 * Returns an index in storage order (newest first), which is the reverse of the ListView
	 * position; it returns -1 when no message matches.
	 */
	public int getIndexByMsgId(final Long messageId) {
		for (int i = 0; i < mItems.size(); i++) {
			if (mItems.get(i).getMessageId() == messageId) {
				return i;
			}
		}

		return -1;
	}

	public boolean hasMessageWithId(final long messageId) {
		for (final User msg : mItems) {
			if (msg.getMessageId() == messageId) {
				Logger.d("Message with id = " + messageId + " exists");
				return true;
			}
		}
		return false;
	}

	/**
	 * Index 0 holds the newest message, so this returns the newest id, or -1 for an empty list.
	 */
	public long getLastMessageId() {
		if (mItems.size() > 0) {
			return mItems.get(0).getMessageId();
		}
		return -1;
	}

	/**
	 * Each message goes to index 0, so input [a, b] becomes [b, a, ...] and b counts as newest.
	 * Repeats within the same input are skipped as well, because hasMessageWithId also sees the
	 * messages just inserted. The result is true for any non-empty input, even if all were
	 * skipped, and the redraw always happens.
	 */
	public boolean insertNewMessages(final List<User> list) {
		for (final User msg : list) {
			if (hasMessageWithId(msg.getMessageId())) {
				Logger.d("Message with id = " + msg.getMessageId() + " exists");
				continue;
			}
			mItems.add(0, msg);
		}
		notifyDataSetChanged();
		if (list.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(final int position) {
		final User user = getItem(position);

		// Compares the message's target id with the current member, not its sender id.
		if (user.getTargetId() == mMemberId) {
			return RIGHT;
		} else {
			return LEFT;
		}
	}

	@Override
	public long getItemId(final int position) {
		// Positions double as ids, so a row's id changes whenever items are inserted before it.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		// The ListView only passes back a recycled convertView of the same view type, so its tag
		// is a holder for the matching layout. Every view is set again below because it may still
		// show another message.
		final User user = getItem(position);

		ViewHolder holder;
		// A non-null value replaces the message text with the unpaid-member notice.
		final String notice = user.getHiddenAsUnpaid();
		String date = "";
		Date parsedDate = null;

		if (getItemViewType(position) == LEFT) {
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.item_left_message_listview, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final String photoFileName = user.getPicture();
			// Avatar order: a placeholder when there is no picture name, then a file of that name
			// in app-private storage if it exists, and otherwise a URL built from the prefix,
			// "ltbn/" and the name.
			if (photoFileName == null || photoFileName.isEmpty()) {
				holder.ivAvatar.setImageResource(R.drawable.ic_no_avatar);
			} else {
				final File path = mContext.getFilesDir();
				final File photoFile = new File(path, photoFileName);
				if (photoFile.exists()) {
					Picasso.with(mContext)
						.load(photoFile)
                        .into(holder.ivAvatar);
				} else {
                    final String photoUrl = mPhotoFileNameBasePrefix + "ltbn/" + photoFileName;
					Picasso.with(mContext)
						.load(photoUrl)
						.into(holder.ivAvatar);
				}

			}

			// A new listener is set on every bind; it looks up the item by position when clicked,
			// not when bound.
			holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					if (mAvatarClickCallback != null) {
						mAvatarClickCallback.onAvatarViewClick(getItem(position).getMemberId());
					}
				}
			});

			// A send time that fails to parse leaves the date text empty rather than showing the
			// raw string.
			try {
				parsedDate = fullDateFormat.parse(user.getSendDateTime());
			} catch (final ParseException e) {
				e.printStackTrace();
			}

			if (parsedDate != null) {
				date = fullMessageDateFormat.format(parsedDate);
			}
			holder.tvDate.setText(date);

			if (notice == null) {
				holder.tvContent.setSmiledText(user.getContent(), user.getAttachment());
				holder.tvContent.openInExternalBrowser(false);

				// Only left rows whose text is shown are set to bold when IsRead is 0; the right
				// branch never sets a typeface.
				if (user.getIsRead() == 0) {
					holder.tvContent.setTypeface(null, Typeface.BOLD);
				} else {
					holder.tvContent.setTypeface(null, Typeface.NORMAL);
				}

			} else {
				// The map links the purchase link text to the payment URL inside the notice, and
				// only this case opens links in an external browser.
				final HashMap<String, String> htmlLinks = new HashMap<String, String>();
				htmlLinks.put(urlText, url);
				holder.tvContent.setSmiledText(strings.getNoticeHiddenForUnpaidMembers(), htmlLinks);
				holder.tvContent.openInExternalBrowser(true);
			}

			holder.tvContent.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(final View v) {
					if (mStLongClickCallback != null) {
						// The attachment is passed as a string through StringUtils, or as null
						// when there is none, together with the id, read flag and member id of the
						// item at this position.
						mStLongClickCallback.onSmiledTextViewLongClick(getItem(position).getContent(),
								getItem(position).getAttachment() != null ? StringUtils.attachmentToString(getItem(position)
										.getAttachment()) : null, getItem(position).getMessageId(), getItem(position).getIsRead(),
								getItem(position).getMemberId());
					}
					return true;
				}
			});

			// Online with WAP flag 1 shows the mobile icon, online otherwise shows web, and any
			// IsOnline value but 1 shows offline.
			if (user.getIsOnline() == 1) {
				if (user.getIsWap() == 1) {
					holder.ivStatus.setImageResource(R.drawable.ic_mobile);
				} else {
					holder.ivStatus.setImageResource(R.drawable.ic_web);
				}
			} else {
				holder.ivStatus.setImageResource(R.drawable.ic_offline);
			}

		} else {
			// Mirrors the left branch with the right layout, except that the content typeface is
			// left alone.
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.item_right_message_listview, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final String photoFileName = user.getPicture();
			if (photoFileName == null || photoFileName.isEmpty()) {
				holder.ivAvatar.setImageResource(R.drawable.ic_no_avatar);
			} else {
				final File path = mContext.getFilesDir();
				final File photoFile = new File(path, photoFileName);
				if (photoFile.exists()) {
					Picasso.with(mContext).load(photoFile)
							.into(holder.ivAvatar);
				} else {
                    final String photoUrl = mPhotoFileNameBasePrefix + "ltbn/" + photoFileName;
					Picasso.with(mContext).load(photoUrl)
							.into(holder.ivAvatar);
				}

			}

			holder.ivAvatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					if (mAvatarClickCallback != null) {
						mAvatarClickCallback.onAvatarViewClick(getItem(position).getMemberId());
					}
				}
			});

			try {
				parsedDate = fullDateFormat.parse(user.getSendDateTime());
			} catch (final ParseException e) {
				e.printStackTrace();
			}

			if (parsedDate != null) {
				date = fullMessageDateFormat.format(parsedDate);
			}
			holder.tvDate.setText(date);

			if (notice == null) {
				holder.tvContent.setSmiledText(user.getContent(), user.getAttachment());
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
						mStLongClickCallback.onSmiledTextViewLongClick(getItem(position).getContent(),
								getItem(position).getAttachment() != null ? StringUtils.attachmentToString(getItem(position)
										.getAttachment()) : null, getItem(position).getMessageId(), getItem(position).getIsRead(),
								getItem(position).getMemberId());
					}
					return true;
				}
			});

			if (user.getIsOnline() == 1) {
				if (user.getIsWap() == 1) {
					holder.ivStatus.setImageResource(R.drawable.ic_mobile);
				} else {
					holder.ivStatus.setImageResource(R.drawable.ic_web);
				}
			} else {
				holder.ivStatus.setImageResource(R.drawable.ic_offline);
			}
		}

		return convertView;
	}

	/**
	 * Caches the four row views so getView avoids repeated lookups; ButterKnife.inject fills them
	 * by id, so both layouts must contain all four ids.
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
