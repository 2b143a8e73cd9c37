/*
 * Swaps width and height in measuring and in size changes, so the base seek bar lays out its track
 * along the view's height, and onDraw rotates the canvas to match. Touches are handled here, not
 * by the base bar. The vertical position sets progress, and the saved listener gets the start and
 * stop callbacks.
 */
package yogesh.firzen.gallery.U.V;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A seek bar standing upright: drawn turned a quarter round, with its minimum at the bottom, and
 * dragged up and down.
 */
public class VerticalSeekBar extends AppCompatSeekBar {
    private OnSeekBarChangeListener listener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The base bar sees the swapped size, so its track length is the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // The base bar measured itself lying down, and swapping back gives the upright size.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas c) {
        // Rotating by -90 and shifting by -height brings the lying-down drawing into the upright
        // box, with its start at the bottom.
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        // Kept here because onTouchEvent calls the start and stop callbacks itself.
        listener = l;
        super.setOnSeekBarChangeListener(l);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Passes the current size through onSizeChanged again, so the base bar is re-laid out with
        // the swapped size after each progress change.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // There is no break, so a press falls through and sets progress like a move.
                if (listener != null) listener.onStartTrackingTouch(this);
            case MotionEvent.ACTION_MOVE:
                int h = Math.max(1, getHeight());
                // y=0 gives max and y=h gives 0. For example, max 100, h 400 and y 100 give
                // 100-25=75. Touches outside the bar are clamped.
                setProgress(Math.max(0, Math.min(getMax(), getMax() - (int) (getMax() * event.getY() / h))));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onStopTrackingTouch(this);
                break;
        }
        return true;
    }
}
