/*
 * Tests the full-screen photo viewer. Setup makes three 60 by 40 images in one folder, each filled
 * with its own colour. open() builds the viewer from an intent and waits until the adapter exists
 * and the pager holds a page tagged with the current position. page() finds that page's
 * TouchImageView the same way. Most tests pass a path list and start position through list();
 * others open by ACTION_VIEW or from the saved-photo notice.
 */
package yogesh.firzen.gallery.pugaipadam;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import yogesh.firzen.gallery.Host;
import yogesh.firzen.gallery.R;
import yogesh.firzen.gallery.U.V.TouchImageView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PugaiPadamPaarvaiTest {
    private File a, b, c;

    @Before
    public void files() throws Exception {
        Host.allowStorage();
        Host.media();
        // Distinct fill colours let a test tell from one pixel which file a page shows.
        a = Host.image("Pictures/Trips/a.jpg", 60, 40, 0xff2196f3, 9000);
        b = Host.image("Pictures/Trips/b.jpg", 60, 40, 0xffe91e63, 8000);
        c = Host.image("Pictures/Trips/c.jpg", 60, 40, 0xff4caf50, 7000);
    }

    private PugaiPadamPaarvai open(Intent intent) {
        PugaiPadamPaarvai v = Robolectric.buildActivity(PugaiPadamPaarvai.class, intent).setup().get();
        // Pages are tagged with their position, so a non-null find means the current page has been
        // built.
        Host.until(() -> v.adapter != null && v.findViewById(R.id.pager).findViewWithTag(v.pager.getCurrentItem()) != null);
        return v;
    }

    private TouchImageView page(PugaiPadamPaarvai v) {
        // Looks up by adapter.currentItem, which the first test expects to equal the pager's
        // position.
        return v.pager.findViewWithTag(v.adapter.currentItem).findViewById(R.id.touchimgview);
    }

    private static Intent list(int position, File... files) {
        ArrayList<String> paths = new ArrayList<>();
        for (File f : files) paths.add(f.getPath());
        // passkitta carries the paths in order, and position gives the index to show first.
        return new Intent().putStringArrayListExtra("passkitta", paths).putExtra("position", position);
    }

    @Test
    public void opensOnThePositionAndTapTogglesTheBars() {
        PugaiPadamPaarvai v = open(list(1, a, b, c));
        assertEquals(1, v.pager.getCurrentItem());
        assertEquals(1, v.adapter.currentItem);
        // The expected colour comes from decoding b itself, so the check holds whatever decoding
        // does to the fill.
        int shown = android.graphics.BitmapFactory.decodeFile(b.getPath()).getPixel(5, 5);
        // The bitmap is not loaded at once, so the test waits until the page shows b's pixel.
        Host.until(() -> page(v).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) page(v).getDrawable()).getBitmap().getPixel(5, 5) == shown);

        // A short tap: down and up 50 ms apart at one point, then 500 ms of main-looper time so
        // any posted handling runs before the bars are checked.
        long t = SystemClock.uptimeMillis();
        page(v).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        page(v).dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, v.findViewById(R.id.topAppBar).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.stripp).getVisibility());
    }

    @Test
    public void rotatesDeletesAndShowsDetails() {
        PugaiPadamPaarvai v = open(list(1, a, b, c));
        // Waiting for width 60 makes the rotation act on the loaded photo.
        Host.until(() -> page(v).getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) page(v).getDrawable()).getBitmap().getWidth() == 60);
        shadowOf(v).clickMenuItem(R.id.rotr);
        Host.frames(v.getWindow().getDecorView(), 400);
        Bitmap turned = ((BitmapDrawable) page(v).getDrawable()).getBitmap();
        // A quarter turn swaps 60 by 40 to 40 by 60.
        assertEquals(40, turned.getWidth());
        assertEquals(60, turned.getHeight());

        shadowOf(v).clickMenuItem(R.id.info);
        assertEquals("b.jpg", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.diag_pugai_seithi_per)).getText().toString());
        // The details dialog still reports 60, not the 40 now on screen.
        assertEquals("60", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.diag_pugai_seithi_agalam)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        shadowOf(v).clickMenuItem(R.id.delete);
        Host.press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(b.exists());
        // Deleting b removes the file and shrinks the pager from 3 pages to 2.
        assertEquals(2, v.pager.getAdapter().getCount());
    }

    @Test
    public void sharesAndHandsThePhotoToEditAndCrop() {
        // Position 2 is c, so every hand-off must carry c.
        PugaiPadamPaarvai v = open(list(2, a, b, c));
        shadowOf(v).clickMenuItem(R.id.share);
        Intent send = shadowOf(v).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(c), send.getParcelableExtra(Intent.EXTRA_STREAM));
        shadowOf(v).clickMenuItem(R.id.edit);
        // Edit passes the path as a string extra, while crop passes a file URI as the intent's
        // data.
        assertEquals(c.getPath(), shadowOf(v).getNextStartedActivity().getStringExtra("pugaiPadamPaarvai"));
        shadowOf(v).clickMenuItem(R.id.crop);
        assertEquals(Uri.fromFile(c), shadowOf(v).getNextStartedActivity().getData());
    }

    @Test
    public void opensAnImageSentByAnotherApp() {
        // Only b's URI is given, yet the pager lists all three files of its folder with b current.
        PugaiPadamPaarvai v = open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(b)));
        assertEquals(3, v.pager.getAdapter().getCount());
        assertEquals("b.jpg", v.adapter.getItemAtPosition(v.pager.getCurrentItem()).pugaiPadamPer);
        assertNotNull(page(v));
    }

    @Test
    public void aCropComesBackRightAfterItsSourceAndIsShown() throws Exception {
        org.robolectric.android.controller.ActivityController<PugaiPadamPaarvai> screen =
                Robolectric.buildActivity(PugaiPadamPaarvai.class, list(1, a, b, c)).setup();
        PugaiPadamPaarvai v = screen.get();
        Host.until(() -> v.adapter != null);
        shadowOf(v).clickMenuItem(R.id.crop);
        // The crop result appears as a new file after the crop request. Going from pause through
        // resume brings the viewer back so it can pick that file up.
        Host.image("Pictures/Trips/b_cropped_0.jpg", 8000);
        screen.pause().stop().restart().start().resume();
        // The crop is expected at position 2, right after b at 1, and shown, so the pager grows to
        // 4.
        Host.until(() -> v.pager.getCurrentItem() == 2);
        assertEquals("b_cropped_0.jpg", v.adapter.getItemAtPosition(2).pugaiPadamPer);
        assertEquals("b.jpg", v.adapter.getItemAtPosition(1).pugaiPadamPer);
        assertEquals(4, v.pager.getAdapter().getCount());
    }

    @Test
    public void theStripMarksOnlyTheShownPhotoAfterAJump() throws Exception {
        // Three more photos make six, so the jump from 0 to 5 crosses the whole strip.
        File d = Host.image("Pictures/Trips/d.jpg", 6000), e = Host.image("Pictures/Trips/e.jpg", 5000), f = Host.image("Pictures/Trips/f.jpg", 4000);
        PugaiPadamPaarvai v = open(list(0, a, b, c, d, e, f));
        android.support.v7.widget.RecyclerView strip = v.findViewById(R.id.ImgList);
        // The strip is measured and laid out by hand at 2000 by 100 so its view holders exist to
        // be inspected.
        strip.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 2000, 100);
        v.pager.setCurrentItem(5, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Laid out again after the jump, so the cells reflect position 5.
        strip.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 2000, 100);
        // Only the shown photo's cell has 0xff3ca6bb. Cell 0, shown at first, is back to
        // 0xff212121.
        assertEquals(0xff212121, ((android.graphics.drawable.ColorDrawable) strip.findViewHolderForAdapterPosition(0).itemView.getBackground()).getColor());
        assertEquals(0xff3ca6bb, ((android.graphics.drawable.ColorDrawable) strip.findViewHolderForAdapterPosition(5).itemView.getBackground()).getColor());
    }

    @Test
    public void aGifKeepsItsPictureWhenTheBarsToggle() throws Exception {
        // A copy of a named g.gif gives the viewer a gif path whose content still decodes.
        File gif = new File(a.getParent(), "g.gif");
        org.apache.commons.io.FileUtils.copyFile(a, gif);
        PugaiPadamPaarvai v = open(list(0, gif));
        Host.frames(v.getWindow().getDecorView(), 300);
        // A bitmap is set on the page directly, so the test can check that toggling the bars keeps
        // a picture there.
        page(v).setImageBitmap(android.graphics.BitmapFactory.decodeFile(a.getPath()));
        long t = SystemClock.uptimeMillis();
        page(v).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        page(v).dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, v.findViewById(R.id.topAppBar).getVisibility());
        assertNotNull(((BitmapDrawable) page(v).getDrawable()).getBitmap());
    }

    @Test
    public void theSavedPhotoNoticeOpensTheWholeFolder() {
        // The intent lists only b, at position 2. notifPaarvai with fold makes the viewer list the
        // whole folder, three photos in both pager and strip, and keep position 2.
        PugaiPadamPaarvai v = open(list(2, b).putExtra("notifPaarvai", true).putExtra("fold", b.getParent()));
        assertEquals(3, v.pager.getAdapter().getCount());
        assertEquals(3, ((android.support.v7.widget.RecyclerView) v.findViewById(R.id.ImgList)).getAdapter().getItemCount());
        assertEquals(2, v.pager.getCurrentItem());
    }
}
