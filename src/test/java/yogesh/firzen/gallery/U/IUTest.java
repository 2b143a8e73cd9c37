/*
 * Checks IU's static picture operations on a 60 x 40 bitmap with a red left half and a blue right
 * half, by reading single pixels of the bitmaps they return. Native graphics mode makes drawing
 * and pixel reads use real rendering. Exact colours are compared where only pixels move, and near
 * allows small channel differences where a colour transform may round.
 */
package yogesh.firzen.gallery.U;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The picture rules the editor's tools and the viewer rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IUTest {
    /** 60 x 40, red on the left half and blue on the right. */
    private static Bitmap halves() {
        Bitmap b = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.RED);
        Paint p = new Paint();
        p.setColor(Color.BLUE);
        // The blue half starts at x = 30, so (5, 5) is red and (45, 5) is blue.
        c.drawRect(30, 0, 60, 40, p);
        return b;
    }

    private static boolean near(int expected, int actual) {
        // Red, green and blue may each differ by at most 3; alpha is not compared.
        return Math.abs(Color.red(expected) - Color.red(actual)) < 4 && Math.abs(Color.green(expected) - Color.green(actual)) < 4
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 4;
    }

    @Test
    public void flipsAndTurnsTheRightWay() {
        Bitmap b = halves();
        // Mode 2 must bring the blue half to (5, 5), a left-right mirror, while mode 1 must keep
        // it red.
        assertEquals(Color.BLUE, IU.flipImage(b, 2).getPixel(5, 5));
        assertEquals(Color.RED, IU.flipImage(b, 1).getPixel(5, 5));
        // A quarter turn gives 40 x 60. Turning right puts the old left edge on top, so (20, 5) is
        // red, and turning left puts blue there.
        Bitmap right = IU.rotateImage(b, IU.ROTATE_RIGHT);
        assertEquals(40, right.getWidth());
        assertEquals(Color.RED, right.getPixel(20, 5));
        assertEquals(Color.BLUE, IU.rotateImage(b, IU.ROTATE_LEFT).getPixel(20, 5));
        // A half turn also moves blue to the left side.
        assertEquals(Color.BLUE, IU.rotateImage(b, IU.ROTATE_TOPBOTTOM).getPixel(5, 5));
    }

    @Test
    public void neutralTuningKeepsThePictureAndEachSliderActs() {
        Bitmap b = halves();
        // Contrast 1 with brightness 0, saturation 1 and hue 0 are neutral, so red must survive
        // within near.
        assertTrue(near(Color.RED, IU.changeBitmapContrastBrightness(b, 1, 0).getPixel(5, 5)));
        assertTrue(near(Color.RED, IU.changeBitmapSaturation(b, 1).getPixel(5, 5)));
        assertTrue(near(Color.RED, IU.changeBitmapHue(b, 0).getPixel(5, 5)));
        int grey = IU.getGreyScale(b).getPixel(5, 5);
        assertEquals(Color.red(grey), Color.green(grey));
        assertEquals(Color.green(grey), Color.blue(grey));
        // Inverting 255, 0, 0 gives 0, 255, 255, which is cyan.
        assertEquals(Color.CYAN, IU.getInvert(b).getPixel(5, 5));
        // Brightness -100 must pull red from 255 below 160.
        assertTrue(Color.red(IU.changeBitmapContrastBrightness(b, 1, -100).getPixel(5, 5)) < 160);
        // A hue turn of 120 must move red towards green, making green the largest channel.
        int turned = IU.changeBitmapHue(b, 120).getPixel(5, 5);
        assertTrue(Color.green(turned) > Color.red(turned) && Color.green(turned) > Color.blue(turned));
        int sepia = IU.getSepiaToningEffect(b, 60, 30, 15).getPixel(5, 5);
        assertTrue(Color.red(sepia) > Color.green(sepia) && Color.green(sepia) > Color.blue(sepia));
        assertEquals(7, IU.availFilters.size());
    }

    @Test
    public void perspectiveLeavesThePictureOnlyWithoutAMode() {
        Bitmap b = halves();
        // Mode -1 must give back the very same bitmap object.
        assertSame(b, IU.perspective(b, -1, 10, 10));
        // Mode 0 must keep the width at 60, leave the top right corner transparent and keep the
        // top left red.
        Bitmap tilted = IU.perspective(b, 0, 20, 0);
        assertEquals(60, tilted.getWidth());
        assertEquals(0, Color.alpha(tilted.getPixel(59, 0)));
        assertEquals(Color.RED, tilted.getPixel(1, 1));
    }

    @Test
    public void squareFitsPutThePictureOnASquareBackground() {
        Bitmap b = halves();
        // Squaring 60 x 40 gives 60 x 60 with the picture at y 10 to 50, so (30, 2) is background
        // and (5, 30) is red. At scale 0.5 the 30 x 20 picture spans x 15 to 45, leaving (5, 30)
        // green.
        Bitmap plain = IU.sqFit(b, "#00ff00", 1f, 0f);
        assertEquals(60, plain.getWidth());
        assertEquals(60, plain.getHeight());
        assertEquals(Color.GREEN, plain.getPixel(30, 2));
        assertEquals(Color.RED, plain.getPixel(5, 30));
        assertEquals(Color.GREEN, IU.sqFit(b, "#00ff00", 0.5f, 0f).getPixel(5, 30));

        // Cleared first so the assertion below proves this call set the static field.
        IU.blurred = null;
        Bitmap blur = IU.sqFitBlur(RuntimeEnvironment.getApplication(), b, 1f, 0f);
        assertNotNull(IU.blurred);
        assertEquals(60, blur.getHeight());

        // Reading (254, 128) needs a gradient at least 255 by 129. Mode 0 must run from white at
        // the left to black at the right.
        Bitmap gradient = IU.getGradient(0, Color.WHITE, Color.BLACK);
        assertTrue(Color.red(gradient.getPixel(1, 128)) > 240);
        assertTrue(Color.red(gradient.getPixel(254, 128)) < 15);
        // (1, 2) lies in the band above the picture, near the white end.
        assertTrue(Color.red(IU.sqFitGradient(b, 0, Color.WHITE, Color.BLACK, 1f, 0f).getPixel(1, 2)) > 200);
    }

    @Test
    public void colourReplaceChangesOnlyThePickedColour() {
        // Only the picked red changes; the blue half must stay blue.
        Bitmap out = IU.colorReplace(halves(), "#ff0000", "#00ff00");
        assertEquals(Color.GREEN, out.getPixel(5, 5));
        assertEquals(Color.BLUE, out.getPixel(45, 5));
    }

    @Test
    public void scalingFitsInsideTheBox() {
        // FIT keeps 3:2 inside 30 x 30: width 60 to 30 halves the scale, so the height of 40
        // becomes 20.
        Bitmap fit = IU.createScaledBitmap(halves(), 30, 30, IU.ScalingLogic.FIT);
        assertEquals(30, fit.getWidth());
        assertEquals(20, fit.getHeight());
    }
}
