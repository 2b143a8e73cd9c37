/*
 * Drives NavMain under Robolectric. Before each test, storage is granted and the media provider
 * registered ahead of setup. Drawer items are chosen through onNavigationItemSelected, and each
 * test checks the fragment in the frame container and the resource the header image came from.
 * Back presses are walked from multi-select to an open drawer to finishing. A recreated screen
 * must hold exactly one gallery fragment that still drives multi-select.
 */
package yogesh.firzen.gallery;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import yogesh.firzen.gallery.oodumpadam.OodumPadamFragment;
import yogesh.firzen.gallery.pugaipadam.PugaiPadamFragment;
import yogesh.firzen.gallery.suvarukaagithamsuthu.SuvaruKaagithamFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NavMainTest {
    private NavMain a;

    @Before
    public void open() {
        // Done before buildActivity, so the screen's first creation already sees granted storage
        // and the registered provider.
        Host.allowStorage();
        Host.media();
        a = Robolectric.buildActivity(NavMain.class).setup().get();
    }

    private void choose(int id) {
        NavigationView nav = a.findViewById(R.id.nav_view);
        // Passes the menu item straight to the listener, so no tap dispatch or drawer animation is
        // involved.
        a.onNavigationItemSelected(nav.getMenu().findItem(id));
    }

    private int header() {
        // The header's first view is an ImageView, and getCreatedFromResId names the drawable it
        // was loaded from, so resource ids are compared instead of pixels.
        return shadowOf(((ImageView) ((NavigationView) a.findViewById(R.id.nav_view)).getHeaderView(0)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void drawerSwitchesFragmentsAndHeader() {
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof PugaiPadamFragment);
        choose(R.id.nav_videos);
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof OodumPadamFragment);
        assertEquals(R.drawable.ic_intro_videos, header());
        choose(R.id.nav_slideshow);
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof SuvaruKaagithamFragment);
        assertEquals(R.drawable.ic_intro_wallpaper_slideshow, header());
        choose(R.id.nav_gallery);
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof PugaiPadamFragment);
        // About opens as a separate activity, so the check reads the next started intent instead
        // of the frame.
        choose(R.id.nav_about);
        assertEquals(About.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backEndsMultiSelectThenOpensDrawerThenFinishes() {
        // getWhichMulti must read 1 here, and the first back press must bring it to 0 without
        // opening the drawer.
        a.getPugaiPadamFragment().onMultiClickInitPugaiPadam();
        assertEquals(1, a.getWhichMulti());
        a.onBackPressed();
        assertEquals(0, a.getWhichMulti());
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        a.onBackPressed();
        // The drawer opens with an animation. The loop advances the looper in 50 ms steps and
        // calls computeScroll to move the drawer's scroller, giving up after 40 rounds (2
        // seconds).
        for (int i = 0; i < 40 && !drawer.isDrawerOpen(GravityCompat.START); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // With the drawer open, the third back press is expected to finish the activity.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void aRecreatedScreenShowsOneGalleryWiredToTheDrawer() {
        org.robolectric.android.controller.ActivityController<NavMain> screen = Robolectric.buildActivity(NavMain.class).setup();
        // recreate destroys the activity and builds a new one from saved state.
        screen.recreate();
        NavMain b = screen.get();
        // The list must hold exactly the fragment getPugaiPadamFragment returns, so a restored
        // fragment plus a newly added one would fail.
        assertEquals(java.util.List.of(b.getPugaiPadamFragment()), b.getSupportFragmentManager().getFragments());
        // Multi-select must register on the new activity b, showing its fragment is wired to it
        // and not to the destroyed one.
        b.getPugaiPadamFragment().onMultiClickInitPugaiPadam();
        assertEquals(1, b.getWhichMulti());
    }
}
