/*
 * Keeps three numbers, zoom, panX and panY, and rebuilds the image matrix from them in fit. fit
 * runs whenever the drawable, the view size, the zoom or the pan changes. Every touch goes to a
 * ScaleGestureDetector for pinches and a GestureDetector for taps and drags. Pinches and double
 * taps go through setZoom, and drags change the pan, and both end in fit.
 */
package yogesh.firzen.gallery.U.V;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * An image view that fits its picture, zooms it with a pinch (up to the max zoom), pans it while
 * zoomed, and tells a listener of single taps and double taps; a double tap also zooms in twice
 * or back out.
 */
public class TouchImageView extends AppCompatImageView {
    /**
     * The first method runs on a confirmed single tap. The second runs on a double tap, after the
     * zoom has already been toggled.
     */
    public interface OruMuraiThoduthal {
        void oruVaatiThotachu();

        void renduVattiThotachu();
    }

    /**
     * zoom multiplies the fitting scale and stays in [1, maxZoom]. pan is an offset in view pixels
     * from centred, which fit clamps.
     */
    private float maxZoom = 3f, zoom = 1f, panX = 0f, panY = 0f;
    private OruMuraiThoduthal thoduthal;
    private final ScaleGestureDetector scaler;
    private final GestureDetector taps;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX is needed for setImageMatrix to place the picture.
        setScaleType(ScaleType.MATRIX);
        scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Factors compound across a pinch, so 1.5 then 1.5 gives 2.25, capped at maxZoom.
                setZoom(zoom * detector.getScaleFactor());
                return true;
            }
        });
        taps = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (thoduthal != null) thoduthal.oruVaatiThotachu();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above 1 goes back to 1. At 1 it asks for 2, so with maxZoom 1.5 it gets
                // 1.5.
                setZoom(zoom > 1f ? 1f : 2f);
                if (thoduthal != null) thoduthal.renduVattiThotachu();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // At fit zoom a drag is not consumed.
                if (zoom <= 1f) return false;
                // dx is the distance scrolled, old minus new, so subtracting it moves the picture
                // with the finger.
                panX -= dx;
                panY -= dy;
                fit();
                return true;
            }
        });
    }

    public void setMaxZoom(float max) {
        // The current zoom is not re-clamped here; the new cap applies at the next setZoom.
        maxZoom = max;
    }

    public float getCurrentZoom() {
        return zoom;
    }

    public void setOruMuraiThoduthal(OruMuraiThoduthal l) {
        thoduthal = l;
    }

    private void setZoom(float z) {
        zoom = Math.max(1f, Math.min(maxZoom, z));
        // Back at fit the pan resets, so the picture is centred again.
        if (zoom == 1f) panX = panY = 0;
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, and returning true keeps the whole gesture in this view.
        scaler.onTouchEvent(event);
        taps.onTouchEvent(event);
        // While zoomed the parent is asked not to take the touch, so drags pan the picture.
        if (zoom > 1f) getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    /** Centres the picture at the fitting scale times the zoom, shifted by the pan. */
    private void fit() {
        Drawable d = getDrawable();
        // Nothing is done until both a drawable and a laid-out size exist; onSizeChanged calls fit
        // again later.
        if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) return;
        float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
        float s = Math.min(getWidth() / dw, getHeight() / dh) * zoom;
        // The allowed pan is half the overhang. For example, with a 1000 px view, a picture
        // fitting at 1000 and zoom 2 gives 2000 px, so maxX is 500 and the edges always cover the
        // view.
        float maxX = Math.max(0, (dw * s - getWidth()) / 2), maxY = Math.max(0, (dh * s - getHeight()) / 2);
        panX = Math.max(-maxX, Math.min(maxX, panX));
        panY = Math.max(-maxY, Math.min(maxY, panY));
        Matrix m = new Matrix();
        m.setScale(s, s);
        m.postTranslate((getWidth() - dw * s) / 2 + panX, (getHeight() - dh * s) / 2 + panY);
        setImageMatrix(m);
    }
}
