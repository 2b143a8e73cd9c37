/*
 * Stand-in for the maker's helper library (yogesh.firzen.mukkiasevaigal), which can't be had:
 * runtime permission checks and requests.
 */
package yogesh.firzen.mukkiasevaigal;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

public class K {
    /** The request code that the intro waits for. */
    public static final int REQUEST = 7596;

    public interface STORAGE {
        String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    }

    public static boolean checkWriteExternalPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, STORAGE.WRITE) == PackageManager.PERMISSION_GRANTED;
    }

    /** Tells why the permission is needed, then asks the system for it. */
    public static void getPermissionFor(final Activity activity, final String permission, String title, String message) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) ->
                        ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST))
                .show();
    }
}
