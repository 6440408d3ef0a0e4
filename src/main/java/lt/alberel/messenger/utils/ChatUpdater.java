package lt.alberel.messenger.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import lt.alberel.messenger.AlberelConfig;

/**
 * Runs a task on the main thread over and over. With notifications on, pushes bring new messages,
 * so it runs less often; the setting is read again before each wait.
 */
public class ChatUpdater {
    private final Context mContext;
    private final Runnable mTask;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mRepeater = new Runnable() {
        @Override
        public void run() {
            // Scheduled first, so a stopUpdates() from within the task holds.
            schedule();
            mTask.run();
        }
    };

    public ChatUpdater(Context context, Runnable task) {
        mContext = context;
        mTask = task;
    }

    public void startUpdates() {
        mHandler.removeCallbacks(mRepeater);
        schedule();
    }

    public void stopUpdates() {
        mHandler.removeCallbacks(mRepeater);
    }

    private void schedule() {
        boolean notifications = ComplexPreferences.getDefaultComplexPreferences(mContext).getBoolean("notifications", true);
        mHandler.postDelayed(mRepeater, notifications ? AlberelConfig.CHAT_UPDATE_INTERVAL_WITH_NOTIFICATION
                : AlberelConfig.CHAT_UPDATE_INTERVAL_WITHOUT_NOTIFICATION);
    }
}
