package yogesh.firzen.gallery;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import host.MediaProviderStandIn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the device gives the app in the tests: storage, permission, the media store, time. */
public class Host {
    public static void media() {
        Robolectric.setupContentProvider(MediaProviderStandIn.class, "media");
    }

    public static void allowStorage() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Each test has a storage folder of its own, so the roots FileProvider keeps from an
        // earlier test are dropped.
        try {
            java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** An image of w x h in one colour, under external storage, with the given time. */
    public static File image(String path, int w, int h, int color, long time) throws IOException {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(b).drawColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(path.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        }
        f.setLastModified(time);
        return f;
    }

    /** A video file (its bytes are not a real video) with the given time. */
    public static File video(String path, long time) throws IOException {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        org.apache.commons.io.FileUtils.writeByteArrayToFile(f, new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        f.setLastModified(time);
        return f;
    }

    public static File image(String path, long time) throws IOException {
        return image(path, 40, 30, Color.RED, time);
    }

    /** Lays out the list and gives back the tile at the position. */
    public static View tile(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Draws the screen frame by frame for the given time, so view animations run to their end. */
    public static void frames(View root, int millis) {
        Bitmap frame = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        for (int t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            root.draw(new Canvas(frame));
        }
    }

    /** Two fingers on the view, moving from span to span along a line across it. */
    public static void pinch(View v, float from, float to) {
        long t = android.os.SystemClock.uptimeMillis();
        float c = v.getWidth() / 2f, y = 100;
        android.view.MotionEvent.PointerProperties[] ids = new android.view.MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) {
            ids[i] = new android.view.MotionEvent.PointerProperties();
            ids[i].id = i;
            ids[i].toolType = android.view.MotionEvent.TOOL_TYPE_FINGER;
        }
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, c - from / 2, y, 0));
        for (int step = 0; step <= 10; step++) {
            float span = from + (to - from) * step / 10;
            android.view.MotionEvent.PointerCoords[] at = new android.view.MotionEvent.PointerCoords[2];
            for (int i = 0; i < 2; i++) {
                at[i] = new android.view.MotionEvent.PointerCoords();
                at[i].x = i == 0 ? c - span / 2 : c + span / 2;
                at[i].y = y + (i == 0 ? -span / 2 : span / 2);
            }
            int action = step == 0 ? android.view.MotionEvent.ACTION_POINTER_DOWN | (1 << android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : step == 10 ? android.view.MotionEvent.ACTION_POINTER_UP | (1 << android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : android.view.MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 * step + 20, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 260, android.view.MotionEvent.ACTION_UP, c - to / 2, y, 0));
    }

    /** Each tile's folder name and count, as "name=count". */
    public static java.util.List<String> tiles(RecyclerView list) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            names.add(((android.widget.TextView) tile(list, i).findViewById(R.id.foldername)).getText() + "="
                    + ((android.widget.TextView) tile(list, i).findViewById(R.id.foldernum)).getText());
        return names;
    }

    /** Presses a button of the dialog shown last. */
    public static void press(int which) {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper frame by frame and lets background tasks finish until the condition holds. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
