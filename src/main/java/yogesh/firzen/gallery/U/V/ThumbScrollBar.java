/*
 * A SeekBar made vertical by swapping width and height in measure and size callbacks and by
 * rotating the canvas, used as a scroll thumb for a grid RecyclerView. setMax(zoomscale, total)
 * turns the item count into a pixel range, rows times row height, and must run before use, because
 * factor stays 0 until then. setRecyclerView links both directions: dragging turns progress into
 * an item position and scrolls the list, and list scrolls write the scroll offset back into
 * progress. isDragging keeps the two paths from feeding each other. The bar starts GONE, appears
 * with veliye_vaa when the list moves, and a runnable posted one second after it stops plays
 * ulle_po and hides it.
 */
package yogesh.firzen.gallery.U.V;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.SeekBar;

import yogesh.firzen.gallery.R;
import yogesh.firzen.mukkiasevaigal.M;
import yogesh.firzen.mukkiasevaigal.S;

/**
 * Module    : ThumbScrollBar
 * Superclass: AppCompatSeekBar
 */

public class ThumbScrollBar extends AppCompatSeekBar {

    /**
     * Kept because onTouchEvent does not call the base touch handling, so this class must fire the
     * start and stop tracking callbacks itself.
     */
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener;
    /**
     * True while the thumb is held; only then does onProgressChanged scroll the list, and
     * onScrolled ignores list movement while it is set.
     */
    private boolean isDragging;

    /**
     * setMax replaces this with the row height for the current zoom and orientation, so drag and
     * scroll math use matching units.
     */
    private int oru = S.dpToPx(120); //height of one grid row
    private int ithu = -1; //current progress
    /**
     * Columns per row; a row count times factor gives the first item position of that row.
     */
    private float factor;
    /**
     * Item total divided by columns, kept fractional so a partly filled last row still adds to the
     * range.
     */
    private float rows = 0;

    private Handler handler;

    /**
     * Set true before the show animation and false before the hide animation; the listener reads
     * it to choose VISIBLE at start or GONE at end.
     */
    private boolean isTheriyutha = false;

    /**
     * Every constructor starts the bar hidden and creates the Handler on the constructing thread's
     * looper.
     */
    public ThumbScrollBar(Context context) {
        super(context);
        setVisibility(GONE);
        handler = new Handler();
    }

    public ThumbScrollBar(Context context, AttributeSet attrs){
        super(context, attrs);
        setVisibility(GONE);
        handler = new Handler();
    }

    public ThumbScrollBar(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        setVisibility(GONE);
        handler = new Handler();
    }

    private void thumb(Context context){
        Drawable d = null;
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH){
            d = context.getDrawable(R.drawable.scrollthumb);
        }else{
            d = context.getResources().getDrawable(R.drawable.scrollthumb);
        }
        this.setThumb(d);
    }

    /**
     * Because the flag is checked rather than which animation ran, a hide that finishes after a
     * new show has begun leaves the bar visible.
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            if(isTheriyutha){
                setVisibility(VISIBLE);
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if(!isTheriyutha){
                setVisibility(GONE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };
    /**
     * Clears the flag before ulle_po starts, so the end callback hides the bar.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            isTheriyutha = false;
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.ulle_po);
            animation.setAnimationListener(animationListener);
            ThumbScrollBar.this.startAnimation(animation);
        }
    };

    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l){
        this.seekBarChangeListener = l;
        // Also handed to super so that progress changes still reach onProgressChanged.
        super.setOnSeekBarChangeListener(l);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Width and height are swapped so the base class lays out its track along the view's
        // height, matching the rotation in onDraw.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Running the swapped size callback again makes the base class place the thumb anew for
        // the rotated layout after every progress change.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures as a horizontal bar with the specs swapped, then swaps the result back, so a
        // tall, narrow slot yields a long track.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas c) {
        // Rotating 90° about the origin turns the bar downward but draws it left of the view;
        // translating by -getWidth() on the rotated y axis moves it back inside, with progress 0
        // at the top.
        c.rotate(90);
        c.translate(0, -getWidth());
        super.onDraw(c);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stays false when disabled, so touches then go on to the parent.
        boolean handled = false;
        if (isEnabled()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Set before setProgress so this first jump already scrolls the list.
                    isDragging = true;
                    // i = max − ceil(max·y/height) and progress = max − i, which is
                    // ceil(max·y/height): with max 1000, height 500 and y 125, i is 750 and
                    // progress is 250.
                    int i = getMax() - (int) Math.ceil(getMax() * event.getY() / getHeight());
                    setProgress(getMax() - i);
                    onSizeChanged(getWidth(), getHeight(), 0, 0);

                    if(seekBarChangeListener!=null){
                        seekBarChangeListener.onStartTrackingTouch(this);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    // Cleared before the final setProgress, so the release position does not
                    // scroll the list again.
                    isDragging = false;
                    int i1 = getMax() - (int) Math.ceil(getMax() * event.getY() / getHeight());
                    setProgress(getMax() - i1);
                    onSizeChanged(getWidth(), getHeight(), 0, 0);

                    if(seekBarChangeListener!=null){
                        seekBarChangeListener.onStopTrackingTouch(this);
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    int i2 = getMax() - (int) Math.ceil(getMax() * event.getY() / getHeight());
                    setProgress(getMax() - i2);
                    onSizeChanged(getWidth(), getHeight(), 0, 0);
                    break;

                // Only reports that tracking stopped; progress stays where the last move left it.
                case MotionEvent.ACTION_CANCEL:
                    if(seekBarChangeListener!=null){
                        seekBarChangeListener.onStopTrackingTouch(this);
                    }
                    break;
            }
            handled = true;
        }
        return handled;
    }

    /*
     * Sets the scroll range from the grid's zoom scale and the orientation
     */
    public void setMax(int zoomscale, int total){

        // The orientation is read at call time, so the range matches only the orientation in
        // effect when this is called.
        Configuration newConfig = getContext().getResources().getConfiguration();

        // For example, zoomscale 0 in portrait with 9 items gives 2 columns and rows 4.5, so max
        // becomes ceil(4.5 × 180 dp in px).
        if(zoomscale==0){
            if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
                rows = (float)total/2;
                oru = S.dpToPx(180);
                factor = 2;
            }else{
                rows = (float)total/4;
                oru = S.dpToPx(160);
                factor = 4;
            }
        }else if(zoomscale==-1){
            if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
                rows = (float)total/3;
                oru = S.dpToPx(120);
                factor = 3;
            }else{
                rows = (float)total/6;
                oru = S.dpToPx(108);
                factor = 6;
            }
        }else{
            if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
                rows = (float)total/4;
                oru = S.dpToPx(90);
                factor = 4;
            }else{
                rows = (float)total/8;
                oru = S.dpToPx(80);
                factor = 8;
            }
        }




        // The range is the total row height in pixels, the same unit as
        // computeVerticalScrollOffset in onScrolled.
        float max = rows*oru;
        setMax((int) Math.ceil(max));
    }

    public void setRecyclerView(final RecyclerView view){

        setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ithu = progress;
                if(isDragging){
                    // progress/oru is integer division and gives a whole row index; multiplying by
                    // factor gives that row's first item. With progress 500, oru 180 and factor 2,
                    // the row is 2 and the position is 4.
                    view.getLayoutManager().scrollToPosition((int)(progress/oru*factor));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isDragging = true;
                // Drops any pending hide, so the bar stays up while it is held.
                handler.removeCallbacks(runnable);
                handler.removeCallbacksAndMessages(null);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isDragging = false;
                // Schedules the hide only when the bar is shown, so a bar that never appeared does
                // not play ulle_po.
                if(getVisibility() == VISIBLE){
                    handler.postDelayed(runnable, 1000);
                }
            }
        });

        view.addOnScrollListener(new RecyclerView.OnScrollListener() {

            int state = 0;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // While dragging, the list motion comes from the thumb, and writing the offset
                // back would fight the finger.
                if(isDragging){
                    return;
                }

                handler.removeCallbacks(runnable);
                handler.removeCallbacksAndMessages(null);

                float scrolly = view.computeVerticalScrollOffset();

                float firstItem = scrolly/oru*factor;

                // Pixels left below the offset, converted to items; dividing by factor turns this
                // back into rows.
                int itemsLeft = (int)((getMax()-scrolly)/oru*factor);

                M.L("boovert",
                        firstItem + "\t\t" + (itemsLeft/factor >= factor && itemsLeft/factor <= factor*2) +"\t\t"+(itemsLeft/factor)
                );

                // near the end of the list, pin the thumb to the bottom
                if(!(itemsLeft/factor >= 0 && itemsLeft/factor <= factor*2)){
                    // With factor 2, from 0 to 4 rows left pins the thumb at max; otherwise
                    // progress becomes the raw pixel offset, and ProgressBar clamps anything above
                    // max.
                    setProgress((int)scrolly);
                }else{
                    setProgress(getMax());
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                state = newState;
                // The bar is shown when the list moves or a drag is in progress; when the list
                // settles idle while the bar is visible, a hide is scheduled.
                if (newState != RecyclerView.SCROLL_STATE_IDLE || isDragging ) {
                    if(getVisibility() == GONE){
                        handler.removeCallbacks(runnable);
                        handler.removeCallbacksAndMessages(null);

                        // Set before the animation starts, so onAnimationStart makes the bar
                        // visible.
                        isTheriyutha = true;
                        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.veliye_vaa);
                        animation.setAnimationListener(animationListener);
                        ThumbScrollBar.this.startAnimation(animation);
                    }
                } else if(getVisibility() == VISIBLE){
                    handler.postDelayed(runnable, 1000);
                }
            }
        });
    }
}
