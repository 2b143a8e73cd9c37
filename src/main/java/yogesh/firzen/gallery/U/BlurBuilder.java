/*
 * Scales the picture to 40% and unpacks its ARGB ints. It then runs a separable box blur, first
 * along rows and then down columns, averaging each channel over a clamped window. It returns the
 * result still at the reduced size.
 */
package yogesh.firzen.gallery.U;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a picture for the square-fit background: it is made smaller, box-blurred across and down
 * by the radius, and handed back at that size.
 */
public class BlurBuilder {
    private static final float SCALE = 0.4f;

    public static Bitmap blur(Context context, Bitmap image, float radius) {
        // For example, 1000x600 gives 400x240, and Math.max keeps a tiny picture at least 1x1.
        int w = Math.max(1, Math.round(image.getWidth() * SCALE)), h = Math.max(1, Math.round(image.getHeight() * SCALE));
        Bitmap small = Bitmap.createScaledBitmap(image, w, h, true);
        int[] px = new int[w * h];
        small.getPixels(px, 0, w, 0, 0, w, h);
        // The radius is rounded and kept at least 1, so 5f averages windows up to 11 pixels wide.
        int r = Math.max(1, Math.round(radius));
        px = pass(px, w, h, r, true);
        px = pass(px, w, h, r, false);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    private static int[] pass(int[] in, int w, int h, int r, boolean across) {
        int[] out = new int[in.length];
        // Across, the lines are the h rows of w pixels. Down, the two swap and pixel k of line l
        // sits at k*w+l.
        int lines = across ? h : w, len = across ? w : h;
        for (int l = 0; l < lines; l++)
            for (int i = 0; i < len; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                // The window is cut at the edges rather than padded, so with r=5 the pixel at i=0
                // averages only 6 pixels.
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
                    int p = in[across ? l * w + k : k * w + l];
                    a += p >>> 24; red += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff; n++;
                }
                // Each channel average is truncated by integer division.
                out[across ? l * w + i : i * w + l] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n);
            }
        return out;
    }
}
