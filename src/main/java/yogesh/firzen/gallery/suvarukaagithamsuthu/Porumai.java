package yogesh.firzen.gallery.suvarukaagithamsuthu;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import yogesh.firzen.mukkiasevaigal.P;
import yogesh.firzen.mukkiasevaigal.S;

/**
 * What the wallpaper service and the live wallpaper share: the images of the default list (the
 * "whichFolder" line of folders.yog names a file of image paths), the one shown now, and the
 * change itself.
 */
class Porumai {
    /** Sent by the service's notification: change the wallpaper now. */
    static final String NOTIWALLCHANGE = "yogesh.firzen.gallery.NOTIWALLCHANGE";
    /** Sent after every change, so the service shows the new image in its notification. */
    static final String NOTIFICATIONBR1 = "yogesh.firzen.gallery.NOTIFICATIONBR1";

    static String currentFile = "";

    private static final Random random = new Random();

    private static List<String> suvarugal(Context context) {
        List<String> list = new ArrayList<>();
        try {
            File dir = context.getExternalFilesDir(null);
            List<String> folders = FileUtils.readLines(new File(dir, "folders.yog"), "utf-8");
            int which = P.getInt(context, "whichFolder");
            if (which < folders.size())
                for (String line : FileUtils.readLines(new File(dir, folders.get(which)), "utf-8"))
                    if (!line.trim().isEmpty() && new File(line.trim()).isFile()) list.add(line.trim());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    /** The image step places from the current one (at random with "random"), or null for an empty list. */
    private static Bitmap edu(Context context, int step) {
        List<String> list = suvarugal(context);
        if (list.isEmpty()) return null;
        int i, now = list.indexOf(currentFile);
        if (P.getBoolean(context, "random") && list.size() > 1 && now >= 0) {
            // any other place of the list
            i = random.nextInt(list.size() - 1);
            if (i >= now) i++;
        } else
            i = Math.floorMod(now + step, list.size());
        currentFile = list.get(i);
        return BitmapFactory.decodeFile(currentFile);
    }

    static Bitmap getSuvaru(Context context) {
        return edu(context, 1);
    }

    static Bitmap getSuvaruPinnadi(Context context) {
        return edu(context, -1);
    }

    /** Sets the next image as the system wallpaper and tells the service. */
    static void wallChange(Context context) {
        Bitmap b = getSuvaru(context);
        if (b == null) return;
        try {
            WallpaperManager.getInstance(context).setBitmap(b);
            context.sendBroadcast(new Intent(NOTIFICATIONBR1));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    static void setLauncherSize(Context context, int width) {
        P.save(context, "launcherSize", width + ";!piri!;" + S.heightPixels);
    }

    static String launcherSize(Context context) {
        return P.getString(context, "launcherSize");
    }

    static Bitmap createNewBitmap(int w, int h) {
        return Bitmap.createBitmap(Math.max(1, w), Math.max(1, h), Bitmap.Config.ARGB_8888);
    }
}
