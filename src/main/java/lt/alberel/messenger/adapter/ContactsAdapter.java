package lt.alberel.messenger.adapter;

import android.content.Context;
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
import java.util.List;

import lt.alberel.messenger.model.User;
import lt.alberel.messenger.utils.ComplexPreferences;

/**
 * Lists contacts with avatar, login and online status. Each row keeps a ViewHolder in its tag, so
 * the views are looked up once per inflated row.
 */
public class ContactsAdapter extends BaseAdapter {

    private List<User> mItems;
    private Context mContext;
    private final String mPhotoFileNameBasePrefix;

    public ContactsAdapter(Context context, List<User> items) {
        mContext = context;
        mItems = items;
        ComplexPreferences sharedPreferences = ComplexPreferences.getDefaultComplexPreferences(context);
        // Base for remote avatar URLs. A value stored under this preference key takes precedence
        // over the built-in default.
        mPhotoFileNameBasePrefix = sharedPreferences.getString("photo_filename_base_prefix_key", "http://static1.photos.example/");
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public User getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it is not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_contacts_listview, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final User user = getItem(position);
        String avatar = user.getPicture();
        // Clears the image first so a recycled row does not show the previous user's avatar while
        // the new one loads.
        holder.ivAvatar.setImageDrawable(null);
        if (avatar != null && !avatar.isEmpty()) {
            // A file with the picture's name in internal storage is preferred over the remote
            // copy.
            File f = new File(mContext.getFilesDir(), avatar);
            if (f.exists()) {
                Picasso.with(mContext).load(f).into(holder.ivAvatar);
            } else {
                // Builds prefix + "ltbn/" + picture. For example, "a.jpg" becomes
                // "<prefix>ltbn/a.jpg".
                String photoUrl = mPhotoFileNameBasePrefix + "ltbn/" + avatar;
                Picasso.with(mContext).load(photoUrl).into(holder.ivAvatar);
            }
        } else {
            holder.ivAvatar.setImageResource(R.drawable.ic_no_avatar);
        }
        holder.tvName.setText(user.getLogin());
        // Only the value 1 counts as online. When online, an IsWap of 1 shows the mobile icon and
        // any other value shows the web icon.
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

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
