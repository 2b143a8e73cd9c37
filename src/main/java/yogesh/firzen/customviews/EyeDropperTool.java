/*
 * A layout that shows a picture and a draggable marker icon, samples the pixel under the finger
 * while the picture is touched, and reports that colour to an optional listener. setBitmap shrinks
 * a picture to fit the smaller screen side, keeps it in the bitmap field and shows it; touch
 * sampling maps view coordinates onto that stored bitmap. Each sample rebuilds the marker image
 * from the icon that init prepares: a ring in the sampled colour, plus the icon tinted black or
 * white by luminance. Integer.MIN_VALUE is used throughout as the "no colour" result for points
 * outside the picture.
 */
package yogesh.firzen.customviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import yogesh.firzen.mukkiasevaigal.M;

public class EyeDropperTool extends RelativeLayout {

    /**
     * Shows the picture and receives all touches; its size is the base for mapping touch points to
     * bitmap pixels.
     */
    private ImageView eyedropperImage;
    /**
     * The marker moved with the finger; its image is regenerated on every sample.
     */
    private ImageView eyeDropperTool;
    private Bitmap bitmap;
    /**
     * A mutable ARGB_8888 copy of the plus icon, used as the base of every marker image.
     */
    private Bitmap toolIcon;
    /**
     * The ring's inset from the icon edges is 10% of the icon width, rounded up; a 48 px icon
     * gives ceil(4.8) = 5.
     */
    private final float[] crosshairInset = new float[2];
    /**
     * May stay null, in which case no callbacks are made.
     */
    private EyeDropperListener eyeDropperListener;

    /**
     * No attributes here, so no background colour and no picture are applied until the setters are
     * called.
     */
    public EyeDropperTool(Context context) {
        super(context);
        init();
    }

    public EyeDropperTool(Context context, AttributeSet attrs) {
        super(context, attrs);
        // init must run first, because the attribute handling below calls setBitmap and uses views
        // that init looks up.
        init();
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.EyeDropperTool,
                0, 0
        );

        int color = a.getColor(R.styleable.EyeDropperTool_setBackgroundColor, Color.parseColor("#212121"));
        // Integer.MIN_VALUE marks "no picture attribute given".
        int img = a.getResourceId(R.styleable.EyeDropperTool_setBitmap, Integer.MIN_VALUE);

        if ( img != Integer.MIN_VALUE ) {
            setBitmap(img);
        }

        setBackgroundColor(color);
        eyedropperImage.setBackgroundColor(color);

        // Recycling comes after every read from the array.
        a.recycle();
    }

    /**
     * Same attribute handling as the two-argument constructor; the lookup passes 0, 0, so
     * defStyleAttr does not affect these two attributes.
     */
    public EyeDropperTool(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.EyeDropperTool,
                0, 0
        );

        int color = a.getColor(R.styleable.EyeDropperTool_setBackgroundColor, Color.parseColor("#212121"));
        int img = a.getResourceId(R.styleable.EyeDropperTool_setBitmap, Integer.MIN_VALUE);

        if ( img != Integer.MIN_VALUE ) {
            setBitmap(img);
        }

        setBackgroundColor(color);
        eyedropperImage.setBackgroundColor(color);

        a.recycle();
    }

    /**
     * RelativeLayout's four-argument constructor exists only from API 21 (Lollipop).
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EyeDropperTool(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.EyeDropperTool,
                0, 0
        );

        int color = a.getColor(R.styleable.EyeDropperTool_setBackgroundColor, Color.parseColor("#212121"));
        int img = a.getResourceId(R.styleable.EyeDropperTool_setBitmap, Integer.MIN_VALUE);

        if ( img != Integer.MIN_VALUE ) {
            setBitmap(img);
        }

        setBackgroundColor(color);
        eyedropperImage.setBackgroundColor(color);

        a.recycle();
    }

    private void init(){
        toolIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_plus_button).copy( Bitmap.Config.ARGB_8888, true);
        crosshairInset[0] = (float) Math.ceil(toolIcon.getWidth() * 0.10f);
        crosshairInset[1] = (float) Math.ceil(toolIcon.getWidth() * 0.10f);

        // The inflated hierarchy becomes a child of this layout, so findViewById below can find
        // both views in it.
        addView(View.inflate(getContext(), R.layout.custom_eyedropper, null));
        eyedropperImage = findViewById(R.id.eyedropperimg);
        eyeDropperTool = findViewById(R.id.eyedroppertool);



        eyedropperImage.setOnTouchListener(new OnTouchListener() {
            // The offset between the marker and the raw finger position, captured on down and kept
            // for the whole gesture so the marker keeps its grab point; a marker at 300 with the
            // finger at raw 340 gives dX = -40, and a move to raw 400 puts the marker at 360.
            float dX, dY;
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Coordinates relative to the picture view, used for sampling; raw screen
                // coordinates drive the marker's position instead.
                int X = (int) event.getX();
                int Y = (int) event.getY();
                // Masking strips the pointer index so multi-touch actions fall into the right
                // case.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        dX = eyeDropperTool.getX() - event.getRawX();
                        dY = eyeDropperTool.getY() - event.getRawY();

                        eyeDropperCurrentColor(event.getX(), event.getY());
                        eyeDropperTool.animate().scaleX(1.25f).alpha(1.25f).scaleY(1.25f).setDuration(250).start();
                        break;

                    // Extra fingers are ignored; getX and getY read the first pointer.
                    case MotionEvent.ACTION_POINTER_DOWN:
                        break;

                    case MotionEvent.ACTION_POINTER_UP:
                        break;

                    case MotionEvent.ACTION_UP:
                        eyeDropperTool.animate().scaleX(0.75f).alpha(0.75f).scaleY(0.75f).setDuration(250).start();
                        // With the sentinel, no ring is drawn, and getLuminance(Integer.MIN_VALUE)
                        // is 0 because its RGB bytes are zero, so the icon is tinted white.
                        eyeDropperTool.setImageBitmap(setEyeDropperToolColor(Integer.MIN_VALUE));
                        // A point outside the image has no colour, so nothing is picked there.
                        int pickedColor = getColorAt(X, Y);
                        if ( eyeDropperListener != null && pickedColor != Integer.MIN_VALUE ) {
                            // toHexString prints the full ARGB value, alpha included; opaque red
                            // 0xFFFF0000 becomes "#ffff0000".
                            String hexColor = "#"+ Integer.toHexString(pickedColor);
                            eyeDropperListener.onColorPicked(pickedColor, hexColor);
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:

                        float x = event.getRawX() + dX;
                        float y = event.getRawY() + dY;

                        // A zero duration makes the marker jump straight to the new position.
                        eyeDropperTool.animate().scaleX(1.25f).scaleY(1.25f).alpha(1).setDuration(0).x(x).y(y).start();
                        eyeDropperCurrentColor(X, Y);

                        // Sampled again here for the listener; the call above only redraws the
                        // marker.
                        int movedColor = getColorAt(X, Y);
                        if ( eyeDropperListener != null && movedColor != Integer.MIN_VALUE ) {
                            String hexColor = "#" + Integer.toHexString(movedColor);
                            eyeDropperListener.onEyeDropperToolPositionChange(movedColor, hexColor);
                        }
                        break;
                }
                // Returning true consumes the down event so the following move and up events
                // arrive here.
                return true;
            }
        });

    }

    /**
     * Keeps the given bitmap or a scaled copy, shows it, and resets the marker to its small
     * resting state, ringed in the colour at the picture's centre.
     */
    public void setBitmap(Bitmap b){

        int sw = getResources().getDisplayMetrics().widthPixels;
        int sh = getResources().getDisplayMetrics().heightPixels;
        int w = (sw > sh) ? sh : sw;// fit the bitmap to the smaller screen dimension
        int h;
        // Scaling happens when either side exceeds w: the longer side becomes w and the other
        // follows the aspect ratio; 2000x1000 with w = 1080 gives 1080x540, 1000x2000 gives 540x1080.
        if ( w < b.getWidth() || w < b.getHeight() ) {
            float rat = (b.getWidth() / (float) b.getHeight());
            h = (int) (w / rat);
            if ( h > w ) { h = w; w = (int) (h * rat); }

            bitmap = Bitmap.createScaledBitmap(b, w, h, true);
            M.L("EyeDDropperTool", new Object[]{w, h});
        }else{
            // The caller's bitmap itself is stored when it already fits.
            bitmap = b;
        }

        eyeDropperTool.animate().scaleX(0.75f).scaleY(0.75f).alpha(0.75f).setDuration(0).start();

        eyedropperImage.setImageBitmap(bitmap);
        // The centre point always lies inside a non-empty bitmap, so the ring is drawn.
        eyeDropperTool.setImageBitmap(setEyeDropperToolColor( getColorAt(bitmap, bitmap.getWidth()/2, bitmap.getHeight()/2) ));
    }

    /**
     * Decodes the resource, then applies the same fit-and-show steps as setBitmap(Bitmap).
     */
    public void setBitmap(int resID){
        Bitmap b = BitmapFactory.decodeResource(getResources(), resID);

        int sw = getResources().getDisplayMetrics().widthPixels;
        int sh = getResources().getDisplayMetrics().heightPixels;
        int w = (sw > sh) ? sh : sw;// fit the bitmap to the smaller screen dimension
        int h;
        if ( w < b.getWidth() || w < b.getHeight() ) {
            float rat = (b.getWidth() / (float) b.getHeight());
            h = (int) (w / rat);
            if ( h > w ) { h = w; w = (int) (h * rat); }

            bitmap = Bitmap.createScaledBitmap(b, w, h, true);
            M.L("EyeDDropperTool", new Object[]{w, h});
        }else{
            bitmap = b;
        }

        eyeDropperTool.animate().scaleX(0.75f).scaleY(0.75f).alpha(0.75f).setDuration(0).start();

        eyedropperImage.setImageBitmap(bitmap);
        eyeDropperTool.setImageBitmap(setEyeDropperToolColor( getColorAt(bitmap, bitmap.getWidth()/2, bitmap.getHeight()/2) ));
    }

    public void setEyeDropperListener(EyeDropperListener l){
        eyeDropperListener = l;
    }

    /**
     * Reads directly in bitmap coordinates, with no mapping from the view.
     */
    private int getColorAt(Bitmap bitmap, int x, int y) {
        int pixelAt = Integer.MIN_VALUE;
        if ( x >= 0 && y >= 0 && x < bitmap.getWidth() && y < bitmap.getHeight() ) {
            pixelAt = bitmap.getPixel(x, y);
        }
        return pixelAt;
    }

    /**
     * Scales the view coordinates by the ratio of bitmap size to view size before reading the
     * pixel.
     */
    private int getColorAt(ImageView iv, Bitmap bm, int xCord, int yCord){
        int pixelAt = Integer.MIN_VALUE;
        if ( xCord >= 0 && yCord >= 0 && xCord < iv.getWidth() && yCord < iv.getHeight() ) {

            // map view coordinates onto bitmap coordinates
            int calcX = (int) (xCord * (double)(bm.getWidth() / (double)iv.getWidth()));
            int calcY = (int) (yCord * (double)(bm.getHeight() / (double)iv.getHeight()));

            pixelAt = bm.getPixel(calcX, calcY);
        }
        return pixelAt;
    }

    /**
     * Maps a point in the picture view onto the stored bitmap; with a 540 px wide view and a 1080
     * px bitmap, x = 100 reads column 200. Since x is below the view width, the mapped column is
     * always below the bitmap width.
     */
    private int getColorAt(int x, int y) {
        int pixelAt = Integer.MIN_VALUE;
        if ( x >= 0 && y >= 0 && x < eyedropperImage.getWidth() && y < eyedropperImage.getHeight() ) {
            int calcX = (int) (x * (double)(bitmap.getWidth() / (double)eyedropperImage.getWidth()));
            int calcY = (int) (y * (double)(bitmap.getHeight() / (double)eyedropperImage.getHeight()));
            pixelAt = bitmap.getPixel(calcX, calcY);
        }
        return pixelAt;
    }

    /**
     * Builds a new icon-sized bitmap on each call, so the marker never draws over its previous
     * image.
     */
    private Bitmap setEyeDropperToolColor(int color){
        Bitmap ret = Bitmap.createBitmap(toolIcon.getWidth(), toolIcon.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(ret);

        if ( color != Integer.MIN_VALUE ) {
            Paint circlePaint = new Paint();
            circlePaint.setColor(color);
            circlePaint.setStyle(Paint.Style.STROKE);
            // The ring's stroke is 10% of the icon width.
            circlePaint.setStrokeWidth(ret.getWidth() * 0.1f);
            c.drawOval(new RectF(crosshairInset[0], crosshairInset[0], ret.getWidth() - crosshairInset[0], ret.getWidth() - crosshairInset[0]), circlePaint);// ring in the picked color, inset from the edges
        }

        // tint the icon white or black for contrast against the picked color
        Paint iconPaint = new Paint();
        // On the 0-255 scale from getLuminance, dark colours below 128 get a white icon and
        // lighter ones a black icon.
        int contrastColor = getLuminance(color) < 128 ? Color.WHITE : Color.BLACK;
        // SRC_IN keeps the icon's shape and alpha but replaces its colour with the contrast
        // colour.
        iconPaint.setColorFilter(new PorterDuffColorFilter( contrastColor, PorterDuff.Mode.SRC_IN ));
        c.drawBitmap(toolIcon, 0, 0, iconPaint);

        return ret;
    }

    /**
     * Truncates the touch coordinates and redraws the marker for the pixel under them.
     */
    private void eyeDropperCurrentColor(float x, float y){
        eyeDropperTool.setImageBitmap(setEyeDropperToolColor(getColorAt((int) x, (int) y)));
    }

    /**
     * The weights 77, 150 and 29 add up to 256, so shifting right by 8 divides by 256 and keeps
     * the result in 0-255; alpha is ignored. White gives 255, and pure red gives 255*77>>8 = 76.
     */
    public static int getLuminance(int color)
    {
        return (((color >> 16) & 0xFF) * 77 + ((color >> 8) & 0xFF) * 150 + (color & 0xFF) * 29) >>8;
    }
}
