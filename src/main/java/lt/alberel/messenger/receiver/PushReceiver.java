/*
 * Forwards in-app broadcasts with the action action.push to a Push callback given at construction,
 * passing the message id they carry. register accepts any action string, but onReceive only acts
 * on ACTION_PUSH_NEW_MESSAGE.
 */
package lt.alberel.messenger.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import lt.alberel.messenger.utils.Callbacks;

public class PushReceiver extends BroadcastReceiver {
	private Callbacks.Push mPushCallback;
	public static final String ACTION_PUSH_NEW_MESSAGE = "action.push";

	public PushReceiver(Callbacks.Push callback) {
		this.mPushCallback = callback;
	}

	public void register(Context context, String action) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(action);
		// From Android 13 the receiver is registered as not exported, so broadcasts from other
		// apps cannot reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(this, filter);
		}
	}

	public void unregister(Context context) {
		context.unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("PXMMessager", "PushReceiver: " );
		if (intent.getAction().equals(ACTION_PUSH_NEW_MESSAGE)) {
			if (mPushCallback != null) {
				// A broadcast without a message_id extra still reaches the callback, with -1 as
				// the id.
				long message_id = intent.getLongExtra("message_id", -1);
				mPushCallback.PushReceived(message_id);
			}
		}
	}
}
