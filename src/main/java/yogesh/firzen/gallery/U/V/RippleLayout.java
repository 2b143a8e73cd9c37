/*
 * A RelativeLayout subclass that offers all four standard view constructors, so it can be built in
 * code or inflated from XML with or without a default style. Each constructor first calls the
 * matching super constructor and then does the same drawable lookup.
 */
package yogesh.firzen.gallery.U.V;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import yogesh.firzen.gallery.R;

/**
 * Module    : RippleLayout
 * Superclass: RelativeLayout
 */

public class RippleLayout extends RelativeLayout {

    /*
     * Constructor @ RippleLayout()
     *
     * Loads the selector drawable with the getDrawable
     * variant suited to the sdk level
     */
    public RippleLayout(Context context) {
        super(context);
        // Resources.getDrawable(int, Theme) exists only from API 21, so older levels take the
        // one-argument form; newer ones pass no theme.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            context.getResources().getDrawable(R.drawable.settings_selector);
        } else {
            context.getResources().getDrawable(R.drawable.settings_selector, null);
        }
    }

    /**
     * This is the constructor that layout inflation calls, so instances declared in XML run this
     * path.
     */
    public RippleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            context.getResources().getDrawable(R.drawable.settings_selector);
        } else {
            context.getResources().getDrawable(R.drawable.settings_selector, null);
        }
    }

    public RippleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            context.getResources().getDrawable(R.drawable.settings_selector);
        } else {
            context.getResources().getDrawable(R.drawable.settings_selector, null);
        }
    }

    /**
     * Marked for API 21 and up, where the four-argument RelativeLayout constructor exists; on such
     * devices the inner check takes the two-argument branch.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RippleLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            context.getResources().getDrawable(R.drawable.settings_selector);
        } else {
            context.getResources().getDrawable(R.drawable.settings_selector, null);
        }
    }

}
