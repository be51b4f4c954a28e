/*
 * Wraps the app's default SharedPreferences with typed getters and setters. Objects are turned
 * into JSON with Gson and stored as plain strings. Every write goes through apply, which updates
 * memory at once and saves to disk in the background.
 */
package peldemex.diskonan.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

/**
 * The app's state in its default SharedPreferences; objects are kept as Gson JSON.
 */
public class TinyDB {
    private SharedPreferences preferences;
    private Gson gson = new Gson();

    public TinyDB(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * A missing key reads as 0 here, false for booleans and null for strings.
     */
    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public <T> T getObject(String key, Class<T> classOfT) {
        // A missing key yields a null string, and Gson returns null for it, so callers can test
        // the result against null as LoginActivity does.
        return gson.fromJson(preferences.getString(key, null), classOfT);
    }

    public void putObject(String key, Object object) {
        // A null object stores a null string, which SharedPreferences treats as removing the key.
        putString(key, object == null ? null : gson.toJson(object));
    }

    public void clear() {
        preferences.edit().clear().apply();
    }
}
