/*
 * Lets the page adapter hide and show the viewer's top bar, thumbnail strip and munnadi layout. It
 * keeps adapter.isToolbarHidden in step and tells the registered sei task through kandupidi which
 * bitmap to show.
 */
package yogesh.firzen.gallery.pugaipadam;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import yogesh.firzen.gallery.R;

class ToolbarToggleListener implements PugaiPadamPaarvaiAda.MarakalaamVaa {
    final PugaiPadamPaarvai owner;

    ToolbarToggleListener(PugaiPadamPaarvai owner) {
        this.owner = owner;
    }

    @Override
    public void marai() {
        Toolbar toolbar = owner.findViewById(R.id.topAppBar);
        if (toolbar.getVisibility() == View.VISIBLE) {
            owner.adapter.isToolbarHidden = true;
            toolbar.setVisibility(View.GONE);
            owner.mugamKandupidi.kandupidi(false);
        } else {
            owner.adapter.isToolbarHidden = false;
            toolbar.setVisibility(View.VISIBLE);
            owner.mugamKandupidi.kandupidi(true);
        }
        RelativeLayout strip = owner.findViewById(R.id.stripp);
        if (strip.getVisibility() == View.VISIBLE) {
            strip.setVisibility(View.GONE);
        } else {
            strip.setVisibility(View.VISIBLE);
        }
        RelativeLayout munnadi = owner.findViewById(R.id.munnadi);
        if (munnadi.getVisibility() == View.VISIBLE) {
            munnadi.setVisibility(View.GONE);
        } else {
            munnadi.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void irunthaMarai() {
        Toolbar toolbar = owner.findViewById(R.id.topAppBar);
        if (toolbar.getVisibility() == View.VISIBLE) {
            owner.adapter.isToolbarHidden = true;
            toolbar.setVisibility(View.GONE);
            owner.mugamKandupidi.kandupidi(false);
        }
        RelativeLayout strip = owner.findViewById(R.id.stripp);
        if (strip.getVisibility() == View.VISIBLE) {
            strip.setVisibility(View.GONE);
        }
        RelativeLayout munnadi = owner.findViewById(R.id.munnadi);
        if (munnadi.getVisibility() == View.VISIBLE) {
            munnadi.setVisibility(View.GONE);
        }
        ProgressBar progress = owner.findViewById(R.id.progr);
        if (progress.getVisibility() == View.VISIBLE) {
            progress.setVisibility(View.GONE);
        }
    }
}
