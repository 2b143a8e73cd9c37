/*
 * A LinearLayout subclass that offers all four standard view constructors, so it can be created in
 * code or inflated from XML with or without a default style. Each constructor calls the matching
 * super constructor and then does the same drawable lookup.
 */
package yogesh.firzen.gallery.U.V;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import yogesh.firzen.gallery.R;

/**
 * Module    : RippleLinearLayout
 * Superclass: LinearLayout
 */

public class RippleLinearLayout extends LinearLayout {

    /*
     * Constructor @ RippleLinearLayout()
     *
     * Loads the selector drawable with the getDrawable
     * variant suited to the sdk level
     */
    public RippleLinearLayout(Context context) {
        super(context);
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
    public RippleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Resources.getDrawable(int, Theme) exists only from API 21, so older levels take the
        // one-argument form; newer ones pass no theme.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            context.getResources().getDrawable(R.drawable.settings_selector);
        } else {
            context.getResources().getDrawable(R.drawable.settings_selector, null);
        }
    }

    public RippleLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            context.getResources().getDrawable(R.drawable.settings_selector);
        } else {
            context.getResources().getDrawable(R.drawable.settings_selector, null);
        }
    }

    /**
     * Marked for API 21 and up, where the four-argument LinearLayout constructor exists; on such
     * devices the inner check takes the two-argument branch.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RippleLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            context.getResources().getDrawable(R.drawable.settings_selector);
        } else {
            context.getResources().getDrawable(R.drawable.settings_selector, null);
        }
    }

}
