/*
 * Content observer that passes each change notification, with its self-change flag and URI, to the
 * callback given at construction, on the thread of the supplied handler.
 */
package lt.alberel.messenger.sync;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import lt.alberel.messenger.utils.Callbacks;

public class TableObserver extends ContentObserver {
    private Callbacks.OnDatabaseUpdate mCallback;

    public TableObserver(Handler handler, Callbacks.OnDatabaseUpdate callback) {
        super(handler);
        mCallback = callback;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        // Only this two-argument onChange forwards, and the callback must not be null.
        mCallback.dataChanged(selfChange, uri);
    }
}
