/*
 * Base for the app's activities. It takes preferences, audio manager and vibrator from the
 * application's injector in onCreate, swaps fragments into the content frame, vibrates on
 * touch-down when the vibrate preference is on, and remaps the back button. Subclasses must call
 * super.onCreate before using the injected fields.
 */
package lt.alberel.messenger.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.MotionEvent;

import com.selvevik.pxm.R;

import javax.inject.Inject;

import lt.alberel.messenger.AlberelApplication;
import lt.alberel.messenger.AlberelConfig;
import lt.alberel.messenger.fragment.LoginFragment;
import lt.alberel.messenger.utils.ComplexPreferences;
import lt.alberel.messenger.utils.Logger;

public class BaseActivity extends Activity {
	private Fragment mCurrentFragment;

	@Inject
	ComplexPreferences preferences;
	@Inject
	AudioManager audioManager;
	@Inject
	Vibrator vibrator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((AlberelApplication) getApplication()).inject(this);

		setBackStackListener();
	}

	@SuppressWarnings("all") public void switchContent(Fragment fragment) {
		try {
			mCurrentFragment = fragment;

			// Replace, not add, so one fragment sits in the content frame, and no back stack entry
			// is recorded.
			getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void setBackStackListener() {
		// Any back stack change finishes the activity; this listener is private, so it stays
		// registered even when a subclass adds its own.
		getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			public void onBackStackChanged() {
				BaseActivity.this.finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		Logger.e("On Back Pressed");
		if (AlberelConfig.isRegistrationOpened) {
			switchContent(LoginFragment.newInstance());
			AlberelConfig.isRegistrationOpened = false;
		}
		else {
			// As the last activity in its task, the app is sent to the background instead of being
			// finished.
			if (isTaskRoot()) {
				moveTaskToBack(true);
			}
			else {
				super.onBackPressed();
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		try {
			if (ev != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
				if (preferences.getBoolean("vibrate", false)) {
					vibrator.vibrate(25l);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		catch (Exception ex) {
			// Any failure, such as fields not yet injected, reports the event as not consumed.
			return false;
		}
	}

	@Override protected void onResume() {
		super.onResume();
	}

	@Override protected void onPause() {
		super.onPause();
	}
}
