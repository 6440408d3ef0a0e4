package lt.alberel.messenger.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.selvevik.pxm.R;

import lt.alberel.messenger.fragment.SplashFragment;
import lt.alberel.messenger.utils.CustomLocationManager;

public class LoginActivity extends BaseActivity {
	private CustomLocationManager mLocationManager;

	public static Intent newIntent(Context context) {
		return new Intent(context, LoginActivity.class);
	}

	/**
	 * A non-zero member id is left under "key_member_id", where ConversationsFragment opens that
	 * chat after login.
	 */
	public static Intent newIntent(Context context, long memberId) {
		return newIntent(context).putExtra("key_member_id", memberId);
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);

		if (savedInstanceState == null) {
			long memberId = getIntent().getLongExtra("key_member_id", 0);
			if (memberId != 0) {
				preferences.putLong("key_member_id", memberId);
			}
			switchContent(SplashFragment.newInstance());
		}

		// Saves the coordinates that login sends; it asks for permission first when none is granted.
		mLocationManager = new CustomLocationManager(this);
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		mLocationManager.stopLocationUpdates();
	}

	/**
	 * CustomLocationManager asks with code 1234 and does not hear the answer itself.
	 */
	@Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 1234) {
			for (int result : grantResults) {
				if (result == PackageManager.PERMISSION_GRANTED) {
					mLocationManager.startLocationUpdates();
					return;
				}
			}
		}
	}
}
