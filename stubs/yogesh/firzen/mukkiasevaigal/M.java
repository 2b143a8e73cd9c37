/*
 * Stand-in for the maker's helper library (yogesh.firzen.mukkiasevaigal), which can't be had:
 * logging to logcat and short toasts.
 */
package yogesh.firzen.mukkiasevaigal;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.util.Arrays;

public class M {
    public enum Type {VERBOSE, INFO, ERROR}

    private static final String TAG = "Gallery";

    public static void L(Object... values) {
        L(Type.VERBOSE, values);
    }

    public static void L(Type type, Object... values) {
        String text = Arrays.deepToString(values);
        if (type == Type.INFO) Log.i(TAG, text);
        else if (type == Type.ERROR) Log.e(TAG, text);
        else Log.v(TAG, text);
    }

    public static void E(Object... values) {
        L(Type.ERROR, values);
    }

    public static void T(Context context, Object text) {
        T(context, text, Toast.LENGTH_SHORT);
    }

    public static void T(Context context, Object text, int duration) {
        Toast.makeText(context, String.valueOf(text), duration).show();
    }

    /** A toast at the given place, as the bar buttons use to show their hint. */
    public static void T(Context context, Object text, int gravity, int x, int y) {
        Toast toast = Toast.makeText(context, String.valueOf(text), Toast.LENGTH_SHORT);
        toast.setGravity(gravity, x, y);
        toast.show();
    }
}
