/*
 * Tests the live-wallpaper engine of SuvaruKaagithamSevaiVerai by handing it a fake SurfaceHolder
 * whose canvases draw into one screen-sized bitmap, so each test reads back the pixels the engine
 * drew. Before each test, list() writes a Default list of a 40×40 red image and then a blue one,
 * and it resets Porumai.currentFile. start(mode) saves the mode, builds a fresh service and
 * engine, and calls onCreate and then onSurfaceCreated, after which the first frame must already
 * be drawn. The tests cover modes 0, 1 and 2, taps, redraws on the "suvarumaatru" broadcast, and
 * surfaces that must not be drawn on.
 */
package yogesh.firzen.gallery.suvarukaagithamsuthu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

import yogesh.firzen.gallery.Host;
import yogesh.firzen.mukkiasevaigal.P;
import yogesh.firzen.mukkiasevaigal.S;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SuvaruKaagithamSevaiVeraiTest {
    /** The host's surface: frames are drawn on a bitmap of the screen's size. */
    static class Surface implements SurfaceHolder {
        /**
         * ARGB_8888, so getPixel returns exactly the colour that was drawn.
         */
        final Bitmap screen = Bitmap.createBitmap(S.widthPixels, S.heightPixels, Bitmap.Config.ARGB_8888);

        /** An invalid surface gives no canvas, and posting one it did not give throws. */
        boolean invalid;

        /**
         * Every lock wraps the same bitmap and nothing clears it, so each frame draws over the
         * last one and the bitmap keeps whatever was drawn last.
         */
        public Canvas lockCanvas() { return invalid ? null : new Canvas(screen); }
        public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
        /**
         * A lock on an invalid surface gave null, so an engine that posts without checking its
         * lock throws here and fails the test.
         */
        public void unlockCanvasAndPost(Canvas canvas) { if (canvas == null) throw new IllegalArgumentException("not locked"); }
        public void addCallback(Callback callback) { }
        public void removeCallback(Callback callback) { }
        public boolean isCreating() { return false; }
        public void setType(int type) { }
        public void setFixedSize(int width, int height) { }
        public void setSizeFromLayout() { }
        public void setFormat(int format) { }
        public void setKeepScreenOn(boolean screenOn) { }
        /**
         * The engine under test must draw through lockCanvas alone, because no real Surface exists
         * here.
         */
        public android.view.Surface getSurface() { return null; }
        public Rect getSurfaceFrame() { return new Rect(0, 0, screen.getWidth(), screen.getHeight()); }
    }

    private final Context app = RuntimeEnvironment.getApplication();
    private WallpaperService.Engine engine;
    private Surface surface;

    @Before
    public void list() throws Exception {
        S.setDisp(app);
        File red = Host.image("Pictures/red.png", 40, 40, Color.RED, 1000), blue = Host.image("Pictures/blue.png", 40, 40, Color.BLUE, 1000);
        File dir = app.getExternalFilesDir(null);
        FileUtils.writeStringToFile(new File(dir, "folders.yog"), "Default\n", "utf-8");
        FileUtils.writeStringToFile(new File(dir, "Default"), red.getPath() + "\n" + blue.getPath() + "\n", "utf-8");
        // currentFile is static, so without this reset its value would carry from one test into
        // the next.
        Porumai.currentFile = "";
    }

    private void start(int mode) {
        // Saved before the service is built so the new engine starts in this mode; a second call
        // in one test builds a separate engine on a fresh Surface.
        P.save(app, "mode", mode);
        // Robolectric attaches the engine to no window, so the test drives its lifecycle itself,
        // creating it first and then reporting the surface.
        engine = Robolectric.buildService(SuvaruKaagithamSevaiVerai.class).create().get().onCreateEngine();
        surface = new Surface();
        engine.onCreate(surface);
        engine.onSurfaceCreated(surface);
    }

    private int at(int x, int y) {
        return surface.screen.getPixel(x, y);
    }

    /**
     * Sends n down/up pairs at one point, each pair 20 ms long and started 60 ms after the last,
     * all sharing the first tap's down time. For n = 2 the events fall at t, t+20, t+60 and t+80.
     */
    private void taps(int n) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < n; i++) {
            engine.onTouchEvent(MotionEvent.obtain(t, t + 60 * i, MotionEvent.ACTION_DOWN, 50, 50, 0));
            engine.onTouchEvent(MotionEvent.obtain(t, t + 60 * i + 20, MotionEvent.ACTION_UP, 50, 50, 0));
        }
        // Runs whatever the engine posted to the main looper within 800 ms before any pixel is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
    }

    @Test
    public void fillCoversTheScreenAndTapsMoveOnAndBack() {
        start(0);
        int cx = surface.screen.getWidth() / 2, cy = surface.screen.getHeight() / 2;
        assertEquals(Color.RED, at(cx, cy));
        // Red both at the centre and near the corner shows that the square picture covers the
        // whole screen.
        assertEquals(Color.RED, at(2, 2));
        taps(2);
        assertEquals(Color.BLUE, at(cx, cy));
        taps(3);
        assertEquals(Color.RED, at(cx, cy));
    }

    @Test
    public void stretchFillsAndFitLeavesABackground() {
        start(1);
        assertEquals(Color.RED, at(1, 1));
        assertEquals(Color.RED, at(surface.screen.getWidth() - 2, surface.screen.getHeight() - 2));
        // Saved before the second start so the new engine reads this background colour.
        P.save(app, "bgfitback", Color.GREEN);
        start(2);
        // The second engine built in the test is expected to show the next image, blue. A redraw
        // of the same engine, as in aSettingsChangeRedrawsInTheNewMode, keeps red.
        assertEquals(Color.BLUE, at(surface.screen.getWidth() / 2, surface.screen.getHeight() / 2));
        // Green at the top centre means the fitted picture leaves a band there, painted with
        // "bgfitback".
        assertEquals(Color.GREEN, at(surface.screen.getWidth() / 2, 1));
    }

    @Test
    public void fitShowsATallPictureAtTheScreensHeight() throws Exception {
        // A 1:4 picture fitted to the screen's height is h/4 wide and centred. With h = 800, for
        // example, it spans 200 pixels around the centre, so x = 2 lies in the background.
        File tall = Host.image("Pictures/tall.png", 40, 160, Color.RED, 1000);
        FileUtils.writeStringToFile(new File(app.getExternalFilesDir(null), "Default"), tall.getPath() + "\n", "utf-8");
        P.save(app, "bgfitback", Color.GREEN);
        start(2);
        int cx = surface.screen.getWidth() / 2, h = surface.screen.getHeight();
        assertEquals(Color.RED, at(cx, 2));
        assertEquals(Color.RED, at(cx, h - 3));
        assertEquals(Color.GREEN, at(2, h / 2));
    }

    @Test
    public void aSettingsChangeRedrawsInTheNewMode() {
        start(1);
        P.save(app, "mode", 2);
        P.save(app, "bgfitback", Color.GREEN);
        // The broadcast handler runs only when the main looper is idled, so the pixels are read
        // after that.
        app.sendBroadcast(new android.content.Intent("suvarumaatru"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.GREEN, at(surface.screen.getWidth() / 2, 1));
        // The redraw keeps the same image, red, and now fits it instead of stretching it.
        assertEquals(Color.RED, at(surface.screen.getWidth() / 2, surface.screen.getHeight() / 2));
    }

    @Test
    public void anInvalidSurfaceOrAnEndedPreviewDrawsNothing() {
        start(1);
        surface.invalid = true;
        // While the surface is invalid, a redraw gets no canvas. The test passes only if the
        // engine then skips posting instead of handing null to unlockCanvasAndPost.
        app.sendBroadcast(new android.content.Intent("suvarumaatru"));
        shadowOf(Looper.getMainLooper()).idle();
        surface.invalid = false;
        engine.onDestroy();
        // Since the bitmap keeps the last frame, painting it green shows whether any later drawing
        // happened.
        surface.screen.eraseColor(Color.GREEN);
        app.sendBroadcast(new android.content.Intent("suvarumaatru"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.GREEN, at(1, 1));
    }
}
