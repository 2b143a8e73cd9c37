/*
 * Stand-in for the maker's helper library (yogesh.firzen.mukkiasevaigal), which can't be had:
 * screen size, file kinds, sizes, the main thread, device state and the file lists of a folder.
 */
package yogesh.firzen.mukkiasevaigal;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import yogesh.firzen.gallery.U.T;
import yogesh.firzen.gallery.pugaipadam.PugaiPadamOdaThagaval;

public class S {
    public static int widthPixels, heightPixels;
    public static float density = 1;
    public static String appName;

    private static final List<String> IMAGES = Arrays.asList("jpg", "jpeg", "png", "gif", "webp", "bmp");
    private static final List<String> VIDEOS = Arrays.asList("mp4", "3gp", "mkv", "webm", "avi", "mov", "m4v");

    public static void setDisp(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        widthPixels = dm.widthPixels;
        heightPixels = dm.heightPixels;
        density = dm.density;
    }

    public static void setAppName(String name) {
        appName = name;
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * density);
    }

    public static boolean isImage(String path) {
        return IMAGES.contains(FilenameUtils.getExtension(path).toLowerCase());
    }

    public static boolean isImage(File file) {
        return file.isFile() && isImage(file.getName());
    }

    public static boolean isVideo(String path) {
        return VIDEOS.contains(FilenameUtils.getExtension(path).toLowerCase());
    }

    public static boolean isVideo(File file) {
        return file.isFile() && isVideo(file.getName());
    }

    public static String bytesInHumanFormat(double bytes) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int u = 0;
        while (bytes >= 1024 && u < units.length - 1) {
            bytes /= 1024;
            u++;
        }
        return new DecimalFormat("0.##").format(bytes) + " " + units[u];
    }

    public static Handler runInMainThread() {
        return new Handler(Looper.getMainLooper());
    }

    public static boolean isScreenOn(Context context) {
        return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isInteractive();
    }

    public static boolean isDeviceIdle(Context context) {
        return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isDeviceIdleMode();
    }

    /** The share of the processor in use, in percent, over a short look at /proc/stat. */
    public static float readUsage() {
        try {
            long[] a = cpu(), b;
            Thread.sleep(360);
            b = cpu();
            long total = b[0] - a[0], idle = b[1] - a[1];
            return total <= 0 ? 0 : 100f * (total - idle) / total;
        } catch (IOException | InterruptedException | RuntimeException e) {
            return 100;
        }
    }

    private static long[] cpu() throws IOException {
        String[] f = FileUtils.readLines(new File("/proc/stat"), "UTF-8").get(0).trim().split("\\s+");
        long total = 0;
        for (int i = 1; i < f.length; i++) total += Long.parseLong(f[i]);
        return new long[]{total, Long.parseLong(f[4])};
    }

    /** The file path behind a file or media Uri. */
    public static String getPathFromUri(Uri uri, Context context) {
        if ("file".equalsIgnoreCase(uri.getScheme())) return uri.getPath();
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        try {
            cursor.moveToFirst();
            return cursor.getString(0);
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /** Every image of the folder that holds the given file. */
    public static List<PugaiPadamOdaThagaval> putAllFoldersToFileList(String path) {
        List<PugaiPadamOdaThagaval> list = new LinkedList<>();
        File[] files = new File(path).getParentFile().listFiles();
        if (files != null)
            for (File f : files)
                if (isImage(f)) {
                    PugaiPadamOdaThagaval p = new PugaiPadamOdaThagaval();
                    p.pugaiPadamEdam = f.getAbsolutePath();
                    p.pugaiPadamPaguthi = f.getParent();
                    p.pugaiPadamPer = f.getName();
                    p.pugaiPadamNeram = f.lastModified();
                    list.add(p);
                }
        return list;
    }

    /** Sorts by date, newest first (vagai 0), or by name (vagai 1); arisudi turns the order round. */
    public static List<PugaiPadamOdaThagaval> sortList(List<PugaiPadamOdaThagaval> list, int vagai, boolean arisudi) {
        if (vagai == 1) T.adukuPerEdam(list, arisudi);
        else T.adukuThedhi(list, !arisudi);
        return list;
    }
}
