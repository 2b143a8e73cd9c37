/*
 * Opens the main screen with no media at all, runs frames on the whole window, then applies both
 * sort menu items. The photo folder grid is expected to stay empty, with no Camera or Recent tile
 * either.
 */
package yogesh.firzen.gallery.pugaipadam;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import yogesh.firzen.gallery.Host;
import yogesh.firzen.gallery.NavMain;
import yogesh.firzen.gallery.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoPhotosTest {
    @Test
    public void sortingAnEmptyGalleryShowsNothing() {
        Host.allowStorage();
        Host.media();
        NavMain a = Robolectric.buildActivity(NavMain.class).setup().get();
        Host.frames(a.getWindow().getDecorView(), 500);
        shadowOf(a).clickMenuItem(R.id.per);
        shadowOf(a).clickMenuItem(R.id.thedi);
        assertEquals(0, ((RecyclerView) a.findViewById(R.id.recyc)).getAdapter().getItemCount());
    }
}
