/*
 * Reads and writes single settings in the app's default SharedPreferences, each under its own key
 * and with a fallback for when nothing was saved. Every save goes through apply, so the write to
 * disk happens in the background while later loads already see the new value. Coordinates are
 * stored as the raw long bits of the double, since the preferences API has no double type.
 */
package lt.alberel.messenger.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Single values kept in the default preferences, the same store ComplexPreferences uses.
 */
public class SharedPreffs {

    /**
     * Each call fetches the default store for the given context; this class caches no
     * SharedPreferences of its own.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void saveBadge(Context context, int count) {
        prefs(context).edit().putInt("key_badge", count).apply();
    }

    public static int loadBadge(Context context) {
        return prefs(context).getInt("key_badge", 0);
    }

    public static void saveFcmToken(Context context, String token) {
        prefs(context).edit().putString("key_fcm_token", token).apply();
    }

    public static String loadFcmToken(Context context) {
        // Null until a token has been saved.
        return prefs(context).getString("key_fcm_token", null);
    }

    /**
     * Coordinates are kept as the bits of the double; -10 means none was saved.
     */
    public static void saveLatitude(Context context, double latitude) {
        prefs(context).edit().putLong("key_latitude", Double.doubleToRawLongBits(latitude)).apply();
    }

    public static double loadLatitude(Context context) {
        // With no saved value, the default bits decode back to exactly -10.0, so callers can
        // compare the result with -10.
        return Double.longBitsToDouble(prefs(context).getLong("key_latitude", Double.doubleToRawLongBits(-10)));
    }

    public static void saveLongitude(Context context, double longitude) {
        prefs(context).edit().putLong("key_longitude", Double.doubleToRawLongBits(longitude)).apply();
    }

    public static double loadLongitude(Context context) {
        return Double.longBitsToDouble(prefs(context).getLong("key_longitude", Double.doubleToRawLongBits(-10)));
    }

    /**
     * The distance bar's progress (0..295); the shown distance is 5 km more.
     */
    public static void saveDistance(Context context, int progress) {
        prefs(context).edit().putInt("key_distance", progress).apply();
    }

    public static int loadDistance(Context context) {
        // Unsaved progress is 95, which shows as 100 km by the 5 km offset.
        return prefs(context).getInt("key_distance", 95);
    }

    /**
     * One of "Women", "Man", "Couple", "All".
     */
    public static void saveGender(Context context, String gender) {
        prefs(context).edit().putString("key_gender", gender).apply();
    }

    public static String loadGender(Context context) {
        return prefs(context).getString("key_gender", "All");
    }

    public static void saveMinAge(Context context, int age) {
        prefs(context).edit().putInt("key_min_age", age).apply();
    }

    public static int loadMinAge(Context context) {
        // The unset age range is 18 to 80. Min and max are kept under separate keys, and nothing
        // here keeps min at or below max.
        return prefs(context).getInt("key_min_age", 18);
    }

    public static void saveMaxAge(Context context, int age) {
        prefs(context).edit().putInt("key_max_age", age).apply();
    }

    public static int loadMaxAge(Context context) {
        return prefs(context).getInt("key_max_age", 80);
    }
}
