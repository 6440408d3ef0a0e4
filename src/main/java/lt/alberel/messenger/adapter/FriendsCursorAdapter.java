package lt.alberel.messenger.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvevik.pxm.R;
import com.squareup.picasso.Picasso;

import java.io.File;

import lt.alberel.messenger.model.User;
import lt.alberel.messenger.utils.ComplexPreferences;
import lt.alberel.messenger.utils.DbUtils;

/**
 * Friends list backed by a cursor. It reuses the contacts row layout and shows only avatar, login
 * and status.
 */
public class FriendsCursorAdapter extends CursorAdapter {

    private final String mPhotoFileNameBasePrefix;

    public FriendsCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor);
        ComplexPreferences sharedPreferences = ComplexPreferences.getDefaultComplexPreferences(context);
        mPhotoFileNameBasePrefix = sharedPreferences.getString("photo_filename_base_prefix_key", "http://static1.photos.example/");
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.item_contacts_listview, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
      // With no cursor there is nothing to bind.
      if (cursor == null) {
        return;
      }
      ImageView ivAvatar = (ImageView) view.findViewById(R.id.ivAvatar);
      ImageView ivStatus = (ImageView) view.findViewById(R.id.ivStatus);
      TextView tvName = (TextView) view.findViewById(R.id.tvName);
      String login = cursor.getString(cursor.getColumnIndex("Login"));
      // The cursor must have Login, Picture, IsWap and IsOnline columns, and Picture must not be
      // null.
      String avatar = cursor.getString(cursor.getColumnIndex("Picture"));
      if (!avatar.isEmpty()) {
          File f = new File(context.getFilesDir(), avatar);
          if (f.exists()) {
              Picasso.with(context).load(f).into(ivAvatar);
          } else {
              // Builds prefix + "ltbn/" + picture. For example, "a.jpg" becomes
              // "<prefix>ltbn/a.jpg".
              String photoUrl = mPhotoFileNameBasePrefix + "ltbn/" + avatar;
              Picasso.with(context).load(photoUrl).into(ivAvatar);
          }
      } else {
          ivAvatar.setImageResource(R.drawable.ic_no_avatar);
      }
      tvName.setText(login);
      String isWap = cursor.getString(cursor.getColumnIndex("IsWap"));
      String isOnline = cursor.getString(cursor.getColumnIndex("IsOnline"));
      // Online means the text "1". When online, an IsWap of "1" shows the mobile icon and any
      // other value shows web.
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
