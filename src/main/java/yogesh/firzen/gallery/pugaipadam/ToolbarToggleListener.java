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
        Toolbar r = (Toolbar) owner.findViewById(R.id.topAppBar);
        if (r.getVisibility() == View.VISIBLE) {
            owner.adapter.isToolbarHidden = true;
            r.setVisibility(View.GONE);
            owner.mugamKandupidi.kandupidi(false);
        } else {
            owner.adapter.isToolbarHidden = false;
            r.setVisibility(View.VISIBLE);
            owner.mugamKandupidi.kandupidi(true);
        }
        RelativeLayout r1 = (RelativeLayout) owner.findViewById(R.id.stripp);
        if (r1.getVisibility() == View.VISIBLE) {
            r1.setVisibility(View.GONE);
        } else {
            r1.setVisibility(View.VISIBLE);
        }
        RelativeLayout r2 = (RelativeLayout) owner.findViewById(R.id.munnadi);
        if (r2.getVisibility() == View.VISIBLE) {
            r2.setVisibility(View.GONE);
        } else {
            r2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void irunthaMarai() {
        Toolbar r = (Toolbar) owner.findViewById(R.id.topAppBar);
        if (r.getVisibility() == View.VISIBLE) {
            owner.adapter.isToolbarHidden = true;
            r.setVisibility(View.GONE);
            owner.mugamKandupidi.kandupidi(false);
        }
        RelativeLayout r1 = (RelativeLayout) owner.findViewById(R.id.stripp);
        if (r1.getVisibility() == View.VISIBLE) {
            r1.setVisibility(View.GONE);
        }
        RelativeLayout r2 = (RelativeLayout) owner.findViewById(R.id.munnadi);
        if (r2.getVisibility() == View.VISIBLE) {
            r2.setVisibility(View.GONE);
        }
        ProgressBar p = (ProgressBar) owner.findViewById(R.id.progr);
        if (p.getVisibility() == View.VISIBLE) {
            p.setVisibility(View.GONE);
        }
    }
}
