/*
 * Horizontal RecyclerView: each of the three constructors installs a non-reversed horizontal
 * LinearLayoutManager, so the strip scrolls sideways whether it is built in code or inflated from
 * XML, while the adapter is left for the caller to set.
 */
package yogesh.firzen.gallery.U.V;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Module    : ImageStrip
 * Superclass: RecyclerView
 */

public class ImageStrip extends RecyclerView {
    public ImageStrip(Context context) {
        super(context);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    public ImageStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    public ImageStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }
}
