/*
 * Wraps the default SharedPreferences in a process-wide singleton that stores primitives directly
 * and arbitrary objects as JSON strings. putObject serializes with one shared Gson instance, and
 * getObject deserializes back into the requested class, so an object must be read with a class its
 * JSON fits. Every write goes through one shared Editor and is committed with apply(), so the
 * change is visible in memory at once and reaches disk in the background.
 */
package lt.alberel.messenger.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

import lt.alberel.messenger.api.HashMapDeserializer;

import org.json.JSONObject;

public class ComplexPreferences {
    /**
     * serializeNulls writes null fields as explicit JSON nulls. The HashMapDeserializer is
     * registered for HashMap.class and so applies to stored objects as well as top-level maps.
     */
    private static Gson GSON = new GsonBuilder().serializeNulls()
            .registerTypeAdapter(HashMap.class,new HashMapDeserializer()).create();
    private static ComplexPreferences sComplexPreferences;
    private SharedPreferences mPreferences;
    private SharedPreferences.Editor mEditor;
    Type typeOfObject = new TypeToken<Object>() {
    }.getType();

    private ComplexPreferences(Context context) {
        this.mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.mEditor = mPreferences.edit();
    }

    /**
     * Only the first call's context is used. Every later call returns the same instance and
     * ignores its argument.
     */
    public static ComplexPreferences getDefaultComplexPreferences(Context context) {
        if (ComplexPreferences.sComplexPreferences == null) {
            ComplexPreferences.sComplexPreferences = new ComplexPreferences(context);
        }
        return ComplexPreferences.sComplexPreferences;
    }

    /**
     * Rejects a null object, and a null or empty key, with IllegalArgumentException before
     * anything is written.
     */
    public void putObject(String key, Object object) {
        if (object == null) {
            throw new IllegalArgumentException("Object is null");
        }
        if (key == null || key.equals("")) {
            throw new IllegalArgumentException("Key is empty or null");
        }
        mEditor.putString(key, GSON.toJson(object));
        mEditor.apply();
    }

    public boolean contains(String key) {
        return mPreferences.contains(key);
    }

    public void putInt(String key, int value) {
        mEditor.putInt(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        mEditor.putBoolean(key, value).apply();
    }

    public void putString(String key, String value) {
        mEditor.putString(key, value).apply();
    }

    public void putLong(String key, long value) {
        mEditor.putLong(key, value).apply();
    }

    public int getInt(String key, int defVal) {
        return mPreferences.getInt(key, defVal);
    }

    public boolean getBoolean(String key, boolean defVal) {
        return mPreferences.getBoolean(key, defVal);
    }

    public long getLong(String key, long defVal) {
        return mPreferences.getLong(key, defVal);
    }

    public String getString(String key, String defVal) {
        return mPreferences.getString(key, defVal);
    }

    public void remove(String key) {
        mEditor.remove(key).apply();
    }

    /**
     * Returns null when the key holds no value. Any Gson failure, such as JSON that does not fit
     * classOfT, becomes an IllegalArgumentException naming the key.
     */
    public <T> T getObject(String key, Class<T> classOfT) {
        String json = mPreferences.getString(key, null);
        Log.e(ComplexPreferences.class.getSimpleName(), "getObject gson " + json);
        // Diagnostic only: it logs one field when the stored JSON is an object that has it. Every
        // exception here, including the one from a null or non-object value, is printed and
        // ignored so the read below still runs.
        try {
            JSONObject jObj = new JSONObject(json);
            if (jObj.has("ConfirmSpendXCredits")) {
                Logger.e("GSON HAS: ConfirmSpendXCredits" + jObj.getString("ConfirmSpendXCredits"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (json == null) {
            return null;
        } else {
            try {
                return GSON.fromJson(json, classOfT);
            } catch (Exception e) {
                throw new IllegalArgumentException("Object saved with key " + key + " is instanceof other class");
            }
        }
    }
}
