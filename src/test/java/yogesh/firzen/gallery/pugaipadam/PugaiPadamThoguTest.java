/*
 * Drives the photo editor activity under Robolectric with native graphics. It checks that flips,
 * rotation, filters, colour replacement and tuning shown in the preview match the IU image
 * helpers, that undo and redo step through that history, and that saving writes the same pixels to
 * disk. Each test starts from a fresh 60x40 PNG whose left half is red and right half is blue, so
 * mirrored and rotated results can be told apart by their corner colours. Small helpers click a
 * control and run Host.frames on the window, read the preview bitmap, compare two bitmaps at four
 * corners, and fill in the save dialog.
 */
package yogesh.firzen.gallery.pugaipadam;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import yogesh.firzen.gallery.Host;
import yogesh.firzen.gallery.R;
import yogesh.firzen.gallery.U.IU;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PugaiPadamThoguTest {
    /**
     * Source PNG written under Pictures/Trips on external storage and handed to the editor by its
     * path.
     */
    private File photo;
    /**
     * Kept in memory so that expected results are built from the same pixels the editor decodes.
     */
    private Bitmap original;
    /**
     * Editor under test; the first test replaces it with a second instance to check a later save.
     */
    private PugaiPadamThogu e;

    @Before
    public void open() throws Exception {
        // Storage access is set up first, because the PNG is written to external storage and the
        // editor opens it from there.
        Host.allowStorage();
        original = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(original);
        c.drawColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        // x from 30 to 60 is the right half of the 60-pixel width, so a horizontal flip changes
        // which side is blue.
        c.drawRect(30, 0, 60, 40, blue);
        photo = new File(Environment.getExternalStorageDirectory(), "Pictures/Trips/e.png");
        // Creates Pictures/Trips so the output stream can open; mkdirs returns false without
        // failing when the folders already exist.
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            original.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The photo path goes in the "pugaiPadamPaarvai" extra, and setup() takes the activity
        // through create, start and resume so its views can be found.
        e = Robolectric.buildActivity(PugaiPadamThogu.class, new Intent().putExtra("pugaiPadamPaarvai", photo.getPath())).setup().get();
    }

    /**
     * After each click, Host.frames runs on the decor view with 700, so that the next lookup or
     * pixel read comes after the click's follow-up work.
     */
    private void click(int id) {
        e.findViewById(id).performClick();
        Host.frames(e.getWindow().getDecorView(), 700);
    }

    /**
     * Casts the preview's drawable to BitmapDrawable, so any other drawable type ends the test
     * with a ClassCastException.
     */
    private Bitmap preview() {
        return ((BitmapDrawable) ((ImageView) e.findViewById(R.id.imagePrev)).getDrawable()).getBitmap();
    }

    /**
     * Passes when the sizes match and, at points inset 2 or 3 pixels from each corner, the red and
     * blue channels each differ by under 40; green and alpha are not compared. For a 60x40 bitmap
     * the points are (2,2), (57,2), (2,37) and (57,37), which lie well away from the colour edge
     * at x 30, so JPEG loss near that edge cannot reach them.
     */
    private static void same(Bitmap expected, Bitmap actual) {
        assertEquals(expected.getWidth(), actual.getWidth());
        assertEquals(expected.getHeight(), actual.getHeight());
        for (int[] p : new int[][]{{2, 2}, {expected.getWidth() - 3, 2}, {2, expected.getHeight() - 3}, {expected.getWidth() - 3, expected.getHeight() - 3}}) {
            int a = expected.getPixel(p[0], p[1]), b = actual.getPixel(p[0], p[1]);
            assertTrue(Math.abs(Color.red(a) - Color.red(b)) < 40 && Math.abs(Color.blue(a) - Color.blue(b)) < 40);
        }
    }

    /** Types a name in the save dialog and presses its Save button. */
    private AlertDialog save(AlertDialog d, String name) {
        ((EditText) d.findViewById(R.id.fname)).setText(name);
        // The name must be set before the positive button is pressed, because pressing it is what
        // starts the save under that name.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return d;
    }

    @Test
    public void flipsRotatesFiltersAndSavesWhatThePreviewShowed() {
        // The expected image applies the helpers in the same order as the clicks, flip first and
        // then rotation; on a non-square image the opposite order gives a different bitmap.
        click(R.id.flip);
        click(R.id.flip_horizontal);
        click(R.id.rotate_main);
        click(R.id.rot_right);
        // Turning the flipped 60x40 image right gives 40x60, so same() also checks that the width
        // and height swapped.
        Bitmap expected = IU.rotateImage(IU.flipImage(original, 2), IU.ROTATE_RIGHT);
        same(expected, preview());
        click(R.id.filter);
        RecyclerView strip = e.findViewById(R.id.filter_strip);
        // Tile 2 of the filter strip must be the invert filter, because the expectation below
        // applies IU.getInvert on top of the flip and rotation once done_fi commits it.
        Host.tile(strip, 2).performClick();
        click(R.id.done_fi);
        expected = IU.getInvert(expected);
        same(expected, preview());

        // Saving under the name "out" must produce Pictures/out.jpg, directly under Pictures and
        // not beside the source in Pictures/Trips.
        click(R.id.save);
        save((AlertDialog) ShadowDialog.getLatestDialog(), "out");
        File out = new File(Environment.getExternalStorageDirectory(), "Pictures/out.jpg");
        // Waits for the file to appear and then for the editor to finish before decoding what was
        // written.
        Host.until(out::exists);
        Host.until(e::isFinishing);
        same(expected, BitmapFactory.decodeFile(out.getPath()));

        NotificationManager nm = (NotificationManager) e.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification's tap must open PugaiPadamPaarvai with a one-item "passkitta"
        // list holding the saved path.
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(PugaiPadamPaarvai.class.getName(), tap.getComponent().getClassName());
        assertEquals(List.of(out.getPath()), tap.getStringArrayListExtra("passkitta"));

        // A second save's notification opens the second photo.
        e = Robolectric.buildActivity(PugaiPadamThogu.class, new Intent().putExtra("pugaiPadamPaarvai", photo.getPath())).setup().get();
        // A fresh editor on the same photo saves straight away, with no edits, under a second
        // name.
        click(R.id.save);
        save((AlertDialog) ShadowDialog.getLatestDialog(), "edit2");
        File edit2 = new File(Environment.getExternalStorageDirectory(), "Pictures/edit2.jpg");
        Host.until(e::isFinishing);
        // Index 0 must now carry edit2's path, so the tap intent reflects the newest save rather
        // than the first one.
        n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(List.of(edit2.getPath()), shadowOf(n.contentIntent).getSavedIntent().getStringArrayListExtra("passkitta"));
    }

    @Test
    public void colourReplacementDoneEntersTheHistoryAndTheSave() {
        click(R.id.colorfx);
        View dropper = e.findViewById(R.id.eyedropperimg);
        long t = android.os.SystemClock.uptimeMillis();
        // A touch at x 2 and half the dropper's height lands in the red half of the image. The
        // pick then shows a framework AlertDialog, not the support one, and its positive button
        // accepts the colour.
        dropper.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 2, dropper.getHeight() / 2f, 0));
        dropper.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 2, dropper.getHeight() / 2f, 0));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so that work posted by the dialog runs before done_color_fx is
        // pressed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        click(R.id.done_color_fx);
        // Red replaced by black is what the eyedropper pick plus Done must produce.
        Bitmap expected = IU.colorReplace(original, "#ff0000", "#000000");
        same(expected, preview());
        // The replacement must be a single history step: one undo returns the original and one
        // redo brings the replacement back.
        click(R.id.undo);
        same(original, preview());
        click(R.id.redo);
        same(expected, preview());
        // Done again with no colours chosen changes nothing.
        click(R.id.colorfx);
        click(R.id.done_color_fx);
        same(expected, preview());

        // The file on disk must hold the replaced colours and not the untouched original.
        click(R.id.save);
        save((AlertDialog) ShadowDialog.getLatestDialog(), "cfx");
        File out = new File(Environment.getExternalStorageDirectory(), "Pictures/cfx.jpg");
        Host.until(e::isFinishing);
        same(expected, BitmapFactory.decodeFile(out.getPath()));
    }

    @Test
    public void undoGoesBackAndANewEditDropsTheRedo() {
        click(R.id.flip);
        click(R.id.flip_horizontal);
        // One undo after a single flip leaves the source pixels, and redo becomes available.
        click(R.id.undo);
        same(original, preview());
        assertEquals(View.VISIBLE, e.findViewById(R.id.redo).getVisibility());
        click(R.id.rotate_main);
        click(R.id.rot_right);
        Bitmap expected = IU.rotateImage(original, IU.ROTATE_RIGHT);
        same(expected, preview());
        // A new edit made after an undo clears the redo step, hides the button, and makes a redo
        // click leave the rotated preview as it is.
        assertEquals(View.GONE, e.findViewById(R.id.redo).getVisibility());
        click(R.id.redo);
        same(expected, preview());
    }

    @Test
    public void aSecondSaveAfterAFailureStillHasTheEdits() {
        click(R.id.flip);
        click(R.id.flip_horizontal);
        // A directory at the output path makes the first save under "out" fail.
        new File(Environment.getExternalStorageDirectory(), "Pictures/out.jpg").mkdirs();
        click(R.id.save);
        AlertDialog dialog = save((AlertDialog) ShadowDialog.getLatestDialog(), "out");
        // Presses positive on the dialog raised after the failed save and waits until the latest
        // dialog is no longer showing.
        Host.press(DialogInterface.BUTTON_POSITIVE);
        Host.until(() -> !((AlertDialog) ShadowDialog.getLatestDialog()).isShowing());
        // The same save dialog is reused with a new name, so the second attempt needs no new Save
        // click.
        save(dialog, "again");
        File again = new File(Environment.getExternalStorageDirectory(), "Pictures/again.jpg");
        Host.until(again::exists);
        // The second save must still carry the flip, and the following undo shows that the history
        // survived the failure.
        same(IU.flipImage(original, 2), BitmapFactory.decodeFile(again.getPath()));
        click(R.id.undo);
        same(original, preview());
    }

    @Test
    public void aClearedFilterIsNotCommittedAndTheTuneShowsWhatItSaves() {
        click(R.id.filter);
        RecyclerView strip = e.findViewById(R.id.filter_strip);
        Host.tile(strip, 2).performClick();
        // Clearing drops the chosen filter; opening the strip again and pressing Done must leave
        // the preview as the source.
        click(R.id.clear_fi);
        click(R.id.filter);
        click(R.id.done_fi);
        same(original, preview());

        // On the tune panel, contrast progress 20 must equal IU contrast 2f with brightness 0, and
        // colour progress 0 must equal saturation 0, applied in that order.
        click(R.id.tune);
        ((android.widget.SeekBar) e.findViewById(R.id.con_pic_dp)).setProgress(20);
        ((android.widget.SeekBar) e.findViewById(R.id.col_pic_dp)).setProgress(0);
        click(R.id.done_tu);
        Bitmap expected = IU.changeBitmapSaturation(IU.changeBitmapContrastBrightness(original, 2f, 0), 0);
        same(expected, preview());
        // The saved JPEG must match the tuned preview, so the values applied on save are the same
        // ones shown.
        click(R.id.save);
        save((AlertDialog) ShadowDialog.getLatestDialog(), "tuned");
        File out = new File(Environment.getExternalStorageDirectory(), "Pictures/tuned.jpg");
        Host.until(e::isFinishing);
        same(expected, BitmapFactory.decodeFile(out.getPath()));
    }

    @Test
    public void aDragPastTheImagePicksNoColour() {
        click(R.id.colorfx);
        View dropper = e.findViewById(R.id.eyedropperimg);
        long t = android.os.SystemClock.uptimeMillis();
        // The touch goes down inside the image, moves to (-40,-40) outside the view, and is
        // released there.
        dropper.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 2, 2, 0));
        dropper.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 30, android.view.MotionEvent.ACTION_MOVE, -40, -40, 0));
        dropper.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 60, android.view.MotionEvent.ACTION_UP, -40, -40, 0));
        // A release outside the image must not open the colour dialog.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void anImageWithNoFileBehindItIsRefusedNotCrashed() {
        // A content URI from the app's FileProvider has no file path in the "pugaiPadamPaarvai"
        // extra, and the editor must finish instead of throwing.
        android.net.Uri shared = android.support.v4.content.FileProvider.getUriForFile(e, "yogesh.firzen.gallery.provider", photo);
        PugaiPadamThogu other = Robolectric.buildActivity(PugaiPadamThogu.class, new Intent().setData(shared)).setup().get();
        assertTrue(other.isFinishing());
    }

    @Test
    public void theFilterStripInflatesFromALayoutAndShowsThePreviews() throws Exception {
        // Builds the strip the way layout inflation does, from a class name, a package prefix and
        // an empty attribute set, so that the attribute-set constructor is exercised.
        RecyclerView strip = (RecyclerView) android.view.LayoutInflater.from(e).createView("FilterStrip", "yogesh.firzen.gallery.U.V.",
                Robolectric.buildAttributeSet().build());
        ((yogesh.firzen.gallery.U.V.FilterStrip) strip).setBitmap(original);
        // After setBitmap, tile 1 must be labelled with the second entry of IU.availFilters.
        assertEquals(IU.availFilters.get(1), ((android.widget.TextView) Host.tile(strip, 1).findViewById(R.id.filt_name)).getText().toString());
    }
}
