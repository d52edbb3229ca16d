/*
 * Gives access to the "radio" preferences file: plain strings by key, JSON stored as strings, and
 * the last played station under its own key.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {

    private static final String LAST_PLAYED = "lastPlayed";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("radio", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        // Null when the key was never saved.
        return prefs(context).getString(key, null);
    }

    public static void saveString(Context context, String key, String value) {
        // apply writes in the background; reads in this process see the value at once.
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getJson(Context context, String key) {
        return getString(context, key);
    }

    public static void saveJson(Context context, String key, String json) {
        saveString(context, key, json);
    }

    public static String getLastPlayed(Context context) {
        return getString(context, LAST_PLAYED);
    }

    public static void saveLastPlayed(Context context, String json) {
        saveString(context, LAST_PLAYED, json);
    }
}
