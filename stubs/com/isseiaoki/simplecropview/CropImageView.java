/*
 * Small working replacement for SimpleCropView's CropImageView, which can't be had: it shows the
 * image with the largest centred frame of the chosen ratio and crops the bitmap to that frame
 * (round for CIRCLE).
 */
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * SimpleCropView lets the user drag and resize the crop frame. This stub handles no touches, so
 * the frame always stays where frameRect puts it, and getCroppedBitmap crops exactly that frame.
 */
public class CropImageView extends ImageView {
    public enum CropMode {RATIO_FREE, RATIO_1_1, RATIO_4_3, RATIO_16_9, RATIO_3_4, RATIO_9_16, CIRCLE, CUSTOM}

    private Bitmap bitmap;
    private CropMode mode = CropMode.RATIO_FREE;
    private int ratioX = 1, ratioY = 1;
    private final Paint frame = new Paint();

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        frame.setStyle(Paint.Style.STROKE);
        frame.setColor(Color.WHITE);
        frame.setStrokeWidth(4);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
    }

    public void setCropMode(CropMode mode) {
        this.mode = mode;
        invalidate();
    }

    public void setCustomRatio(int x, int y) {
        mode = CropMode.CUSTOM;
        ratioX = x;
        ratioY = y;
        invalidate();
    }

    /** The frame in the bitmap's pixels. */
    Rect frameRect() {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        float rx, ry;
        switch (mode) {
            case RATIO_1_1: case CIRCLE: rx = 1; ry = 1; break;
            case RATIO_4_3: rx = 4; ry = 3; break;
            case RATIO_16_9: rx = 16; ry = 9; break;
            case RATIO_3_4: rx = 3; ry = 4; break;
            case RATIO_9_16: rx = 9; ry = 16; break;
            case CUSTOM: rx = ratioX; ry = ratioY; break;
            default: return new Rect(0, 0, w, h);
        }
        int fw = w, fh = Math.round(w * ry / rx);
        if (fh > h) {
            fh = h;
            fw = Math.round(h * rx / ry);
        }
        int left = (w - fw) / 2, top = (h - fh) / 2;
        return new Rect(left, top, left + fw, top + fh);
    }

    public Bitmap getCroppedBitmap() {
        if (bitmap == null) return null;
        Rect r = frameRect();
        Bitmap out = Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
        if (mode != CropMode.CIRCLE) return out;
        Bitmap round = Bitmap.createBitmap(r.width(), r.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(round);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawOval(new RectF(0, 0, r.width(), r.height()), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(out, 0, 0, paint);
        return round;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) return;
        RectF r = new RectF(frameRect());
        getImageMatrix().mapRect(r);
        r.offset(getPaddingLeft(), getPaddingTop());
        if (mode == CropMode.CIRCLE) canvas.drawOval(r, frame);
        else canvas.drawRect(r, frame);
    }
}
