/*
 * Forwards each page selection to the viewer, updating the adapter's position first because page()
 * reads adapter.currentItem to centre the thumbnail strip.
 */
package yogesh.firzen.gallery.pugaipadam;

import android.support.v4.view.ViewPager;

class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    final PugaiPadamPaarvai owner;

    PageChangeListener(PugaiPadamPaarvai owner) {
        this.owner = owner;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {

        owner.adapter.currentPos(position);
        owner.page(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

}
