/*
 * Wraps one private SharedPreferences file as a process-wide singleton for storing and reading
 * typed values by key. getInstance creates the object on its first call and returns it afterward.
 * save chooses the typed put from the value's runtime class, and both get methods read from a
 * snapshot of all entries with an unchecked cast to the caller's type.
 */
package com.mt.kidpiano.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class PreferenceUtils {

    public static final String IS_ADD_FREE = "ad_free";
    public static final String VIDEO_REWARD_FREE_TIME = "video_reward_free_time";
    public static final String INNTERSTITIAL_AD_TIME = "interstitial_ad_time";
    public static final String VIDEO_AD_TIME = "video_ad_time";
    private static final String SHARED_PREFS_NAME = "com.mt.kidpiano.utils";
    private static final String TAG = "PreferenceUtils";
    public static String PREF_NAME = "com.mt.kidpiano.utils";

    private static PreferenceUtils instance = null;
    private SharedPreferences sharedPreferences;

    private static Gson GSON = new Gson();
    private Context context;
    private static PreferenceUtils mPreference = null;


    private SharedPreferences.Editor editor;
    private SharedPreferences preferences;


    /**
     * Synchronized so that simultaneous first calls cannot create two instances; a context passed
     * after the first call is ignored.
     */
    public static synchronized PreferenceUtils getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceUtils(context);
        }
        return instance;
    }

    private PreferenceUtils(Context context) {
        PreferenceUtils.instance = this;
        sharedPreferences = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Delete pref  *
     */
    public void delete(String key) {
        // The contains check skips opening an editor when the key is absent.
        if (sharedPreferences.contains(key)) {
            getEditor().remove(key).commit();
        }
    }

    /***
     * Save pref with
     * @param key   String
     * @param value Object,ok with String, boolean, int, float, long and Enum, other will throw
     *              RuntimeException
     */

    public void save(String key, Object value) {
        final SharedPreferences.Editor editor = getEditor();

        // A null value matches no branch and is not rejected, so the commit below changes nothing
        // and any stored value stays. An Enum is saved as its toString text and reads back as a
        // String.
        if (value instanceof Boolean) {
            editor.putBoolean(key, ((Boolean) value).booleanValue());
        } else if (value instanceof Integer) {
            editor.putInt(key, ((Integer) value).intValue());
        } else if (value instanceof Float) {
            editor.putFloat(key, ((Float) value).floatValue());
        } else if (value instanceof Long) {
            editor.putLong(key, ((Long) value).longValue());
        } else if (value instanceof String) {
            editor.putString(key, ((String) value));
        } else if (value instanceof Enum) {
            editor.putString(key, value.toString());
        } else if (value != null) {
            throw new RuntimeException("Attempting to save non-supported preference");
        }
        editor.commit();
        editor.apply();
    }

    public <T> T get(String key) {
        // The cast to T is unchecked, so a mismatched type fails with ClassCastException where the
        // caller assigns the result.
        return (T) sharedPreferences.getAll().get(key);
    }

    /**
     * @param key          The name of the preference to retrieve
     * @param defaultValue Value to return if this preference does not exist
     */

    public <T> T get(String key, T defaultValue) {
        T t = (T) sharedPreferences.getAll().get(key);
        // defaultValue is used only when the key is absent: get(key, 0) on a stored String returns
        // that String, not 0.
        return t == null ? defaultValue : t;
    }

    /**
     * @param key The name of the preference to check
     * @return Returns true if the preference exists in the preferences, otherwise false
     */
    public boolean has(String key) {
        return sharedPreferences.contains(key);
    }

    private SharedPreferences.Editor getEditor() {
        return sharedPreferences.edit();
    }

    /**
     * Uses the given context but opens the same file name, so every key saved through this class
     * is removed.
     */
    public void clear(Context context) {
        final SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
    }

}
