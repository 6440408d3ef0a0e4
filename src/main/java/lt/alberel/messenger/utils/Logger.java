/*
 * Static shortcuts to android.util.Log that tag every entry with the application class's simple
 * name.
 */
package lt.alberel.messenger.utils;

import android.util.Log;

import lt.alberel.messenger.AlberelApplication;

abstract public class Logger {
    /**
     * Computed once, when the class loads.
     */
    private static final String LogTag = AlberelApplication.class.getSimpleName();
    public static void e(String message) { Log.e(LogTag, message); }
    public static void e(String message, Throwable throwable) { Log.e(LogTag, message, throwable); }
    public static void v(String message) { Log.v(LogTag, message); }
    public static void d(String message) { Log.d(LogTag, message); }
    public static void i(String message) { Log.i(LogTag, message); }
    public static void w(String message) { Log.w(LogTag, message); }


}
