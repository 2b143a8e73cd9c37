package yogesh.firzen.gallery.U;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.SparseArray;

import com.google.android.gms.vision.face.Face;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

import yogesh.firzen.mukkiasevaigal.P;

/**
 * Image tools of the editor, the viewer and the thumbnails, and the counts the folder grids show.
 */
public class IU {
    public static final int ROTATE_LEFT = -90, ROTATE_RIGHT = 90, ROTATE_TOPBOTTOM = 180;

    public static int pugaiPadamEnnikai = 0, oodumPadamEnnikai = 0;
    /**
     * The blurred background of square-fit in blur mode; the editor clears it when the picture or
     * the blur strength changes.
     */
    public static Bitmap blurred = null;
    /**
     * Filter names in the order of the filter switches: 0 original, 1 greyscale, 2 invert, then
     * four tones.
     */
    public static List<String> availFilters = Arrays.asList("Original", "Greyscale", "Invert", "Sepia", "Crimson", "Leaf", "Ocean");

    public enum ScalingLogic {FIT, CROP}

    public enum SuvaruKaagithamMaatrumNilamai {ADUTHU, MUNNADI, ETHUMILLA}

    /** FIT keeps the whole picture inside dstWidth x dstHeight; CROP fills it. */
    public static Bitmap createScaledBitmap(Bitmap src, int dstWidth, int dstHeight, ScalingLogic logic) {
        float sx = (float) dstWidth / src.getWidth(), sy = (float) dstHeight / src.getHeight();
        float s = logic == ScalingLogic.FIT ? Math.min(sx, sy) : Math.max(sx, sy);
        return Bitmap.createScaledBitmap(src, Math.max(1, Math.round(src.getWidth() * s)), Math.max(1, Math.round(src.getHeight() * s)), true);
    }

    private static Bitmap withMatrix(Bitmap src, ColorMatrix cm) {
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        new Canvas(out).drawBitmap(src, 0, 0, paint);
        return out;
    }

    public static Bitmap getGreyScale(Bitmap src) {
        return changeBitmapSaturation(src, 0);
    }

    public static Bitmap getInvert(Bitmap src) {
        return withMatrix(src, new ColorMatrix(new float[]{
                -1, 0, 0, 0, 255,
                0, -1, 0, 0, 255,
                0, 0, -1, 0, 255,
                0, 0, 0, 1, 0}));
    }

    /** Greyscale, then red, green and blue raised by the given amounts. */
    public static Bitmap getSepiaToningEffect(Bitmap src, float red, float green, float blue) {
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        cm.postConcat(new ColorMatrix(new float[]{
                1, 0, 0, 0, red,
                0, 1, 0, 0, green,
                0, 0, 1, 0, blue,
                0, 0, 0, 1, 0}));
        return withMatrix(src, cm);
    }

    /** 1 flips top to bottom, 2 left to right. */
    public static Bitmap flipImage(Bitmap src, int type) {
        Matrix m = new Matrix();
        if (type == 1) m.preScale(1, -1);
        else if (type == 2) m.preScale(-1, 1);
        else return src;
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
    }

    /** Turns by ROTATE_LEFT, ROTATE_RIGHT or ROTATE_TOPBOTTOM degrees. */
    public static Bitmap rotateImage(Bitmap src, int degrees) {
        Matrix m = new Matrix();
        m.postRotate(degrees);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
    }

    /**
     * Tilts the picture: mode 0 narrows the right (factX > 0) or left edge by factX percent, mode 1
     * the bottom or top edge by factY percent, mode 2 both; -1 leaves it as it is.
     */
    public static Bitmap perspective(Bitmap src, int mode, float factX, float factY) {
        if (mode < 0 || mode > 2) return src;
        float w = src.getWidth(), h = src.getHeight();
        float[] dst = {0, 0, w, 0, w, h, 0, h};
        if (mode == 0 || mode == 2) {
            float d = h * Math.abs(factX) / 100f;
            if (factX > 0) { dst[3] += d; dst[5] -= d; } else { dst[1] += d; dst[7] -= d; }
        }
        if (mode == 1 || mode == 2) {
            float d = w * Math.abs(factY) / 100f;
            if (factY > 0) { dst[4] -= d; dst[6] += d; } else { dst[0] += d; dst[2] -= d; }
        }
        Matrix m = new Matrix();
        m.setPolyToPoly(new float[]{0, 0, w, 0, w, h, 0, h}, 0, dst, 0, 4);
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(src, m, new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    /** contrast 1 and brightness 0 leave the picture as it is. */
    public static Bitmap changeBitmapContrastBrightness(Bitmap src, float contrast, float brightness) {
        return withMatrix(src, new ColorMatrix(new float[]{
                contrast, 0, 0, 0, brightness,
                0, contrast, 0, 0, brightness,
                0, 0, contrast, 0, brightness,
                0, 0, 0, 1, 0}));
    }

    /** 1 leaves the picture as it is, 0 makes it grey. */
    public static Bitmap changeBitmapSaturation(Bitmap src, float saturation) {
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(saturation);
        return withMatrix(src, cm);
    }

    /** Turns every hue by the given degrees around the grey axis. */
    public static Bitmap changeBitmapHue(Bitmap src, float degrees) {
        double a = Math.toRadians(degrees);
        float c = (float) Math.cos(a), s = (float) Math.sin(a);
        float lr = 0.213f, lg = 0.715f, lb = 0.072f;
        return withMatrix(src, new ColorMatrix(new float[]{
                lr + c * (1 - lr) + s * (-lr), lg + c * (-lg) + s * (-lg), lb + c * (-lb) + s * (1 - lb), 0, 0,
                lr + c * (-lr) + s * 0.143f, lg + c * (1 - lg) + s * 0.140f, lb + c * (-lb) + s * -0.283f, 0, 0,
                lr + c * (-lr) + s * (-(1 - lr)), lg + c * (-lg) + s * lg, lb + c * (1 - lb) + s * lb, 0, 0,
                0, 0, 0, 1, 0}));
    }

    /** Draws the picture, scaled and turned about its centre, on a square background. */
    private static Bitmap onSquare(Bitmap src, Bitmap background, int color, float scale, float rotation) {
        int side = Math.max(src.getWidth(), src.getHeight());
        Bitmap out = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        if (background == null) canvas.drawColor(color);
        else canvas.drawBitmap(background, null, new RectF(0, 0, side, side), new Paint(Paint.FILTER_BITMAP_FLAG));
        Matrix m = new Matrix();
        m.postTranslate((side - src.getWidth()) / 2f, (side - src.getHeight()) / 2f);
        m.postScale(scale, scale, side / 2f, side / 2f);
        m.postRotate(rotation, side / 2f, side / 2f);
        canvas.drawBitmap(src, m, new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    public static Bitmap sqFit(Bitmap src, String hexColour, float scale, float rotation) {
        return onSquare(src, null, Color.parseColor(hexColour), scale, rotation);
    }

    public static Bitmap sqFitBlur(Context context, Bitmap src, float scale, float rotation) {
        if (blurred == null)
            blurred = BlurBuilder.blur(context, src.copy(Bitmap.Config.ARGB_8888, true), 5f);
        return onSquare(src, blurred, 0, scale, rotation);
    }

    public static Bitmap sqFitGradient(Bitmap src, int angle, int start, int end, float scale, float rotation) {
        return onSquare(src, getGradient(angle, start, end), 0, scale, rotation);
    }

    /** A square running from start to end; angle 0 goes left to right, -90 bottom to top, and so on. */
    public static Bitmap getGradient(int angle, int start, int end) {
        int side = 256;
        Bitmap out = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        double a = Math.toRadians(angle);
        float c = side / 2f, dx = (float) Math.cos(a) * c, dy = (float) Math.sin(a) * c;
        Paint paint = new Paint();
        paint.setShader(new LinearGradient(c - dx, c - dy, c + dx, c + dy, start, end, Shader.TileMode.CLAMP));
        new Canvas(out).drawRect(0, 0, side, side, paint);
        return out;
    }

    /** Every pixel of colour fromHex becomes toHex, keeping its opacity. */
    public static Bitmap colorReplace(Bitmap src, String fromHex, String toHex) {
        int from = Color.parseColor(fromHex) & 0xffffff, to = Color.parseColor(toHex) & 0xffffff;
        int w = src.getWidth(), h = src.getHeight();
        int[] px = new int[w * h];
        src.getPixels(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++)
            if ((px[i] & 0xffffff) == from) px[i] = (px[i] & 0xff000000) | to;
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    /** The picture at width x height as JPEG bytes. */
    public static byte[] compressImage(Bitmap src, int width, int height) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        Bitmap.createScaledBitmap(src, width, height, true).compress(Bitmap.CompressFormat.JPEG, 85, bos);
        return bos.toByteArray();
    }

    /** The image file as a JPEG thumbnail whose shorter side is size pixels (or less). */
    public static byte[] compressImage(String path, int size) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        o.inSampleSize = 1;
        while (Math.min(o.outWidth, o.outHeight) / (o.inSampleSize * 2) >= size) o.inSampleSize *= 2;
        o.inJustDecodeBounds = false;
        Bitmap b = BitmapFactory.decodeFile(path, o);
        float s = Math.min(1f, (float) size / Math.min(b.getWidth(), b.getHeight()));
        return compressImage(b, Math.max(1, Math.round(b.getWidth() * s)), Math.max(1, Math.round(b.getHeight() * s)));
    }

    /**
     * Marks each face on a copy of the picture, as an oval or a rectangle ("fd_des") in the colour
     * of the photo settings ("fd_desc", 0 meaning #99ff00).
     */
    public static Bitmap faceDetection(Context context, Bitmap src, SparseArray<Face> faces) {
        Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(out);
        int col = P.getInt(context, "fd_desc");
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(col == 0 ? Color.parseColor("#99ff00") : col);
        paint.setStrokeWidth(Math.max(2, Math.min(src.getWidth(), src.getHeight()) / 100f));
        boolean oval = P.getString(context, "fd_des").equals("oval");
        for (int i = 0; i < faces.size(); i++) {
            Face f = faces.valueAt(i);
            RectF r = new RectF(f.getPosition().x, f.getPosition().y, f.getPosition().x + f.getWidth(), f.getPosition().y + f.getHeight());
            if (oval) canvas.drawOval(r, paint);
            else canvas.drawRect(r, paint);
        }
        return out;
    }
}
