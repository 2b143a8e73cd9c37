/*
 * Stand-in for the maker's helper library (yogesh.firzen.mukkiasevaigal), which can't be had:
 * the app's preferences, kept in the default shared preferences of the package.
 */
package yogesh.firzen.mukkiasevaigal;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class P {
    /** What getString gives for a key that was never saved. */
    public static final String ILLA = "gaali aana bottle uh";

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, ILLA);
    }

    public static void save(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void save(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void save(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
