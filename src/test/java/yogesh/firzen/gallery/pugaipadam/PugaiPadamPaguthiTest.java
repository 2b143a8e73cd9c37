/*
 * Tests the single photo folder screen, opened the way the main screen opens it: by tapping a tile
 * and building the activity from the intent that tap started. Setup puts three photos in Trips and
 * one in Download and none in DCIM/Camera. The grid therefore has only Recent at tile 0, Trips at
 * tile 1 and Download. shown() reads the folder's current order as paths. Tests cover default and
 * name order, opening the viewer, Recent, multi-select share and delete, and pinch to change
 * columns.
 */
package yogesh.firzen.gallery.pugaipadam;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import yogesh.firzen.gallery.Host;
import yogesh.firzen.gallery.NavMain;
import yogesh.firzen.gallery.R;
import yogesh.firzen.gallery.U.T;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PugaiPadamPaguthiTest {
    /**
     * File names and fields cross: t1 is b.jpg, t2 is c.jpg and t3 is a.jpg, so name order and
     * value order differ.
     */
    private File t1, t2, t3;

    @Before
    public void files() throws Exception {
        Host.allowStorage();
        Host.media();
        t1 = Host.image("Pictures/Trips/b.jpg", 2000);
        t2 = Host.image("Pictures/Trips/c.jpg", 3000);
        t3 = Host.image("Pictures/Trips/a.jpg", 9000);
        Host.image("Download/d1.png", 4000);
    }

    /** Opens the folder the way the photo folders screen does, from its tile. */
    private PugaiPadamPaguthi openFromTile(int tile) {
        NavMain main = Robolectric.buildActivity(NavMain.class).setup().get();
        RecyclerView grid = main.findViewById(R.id.recyc);
        // Three tiles: Recent, Trips and Download, since no photo is in DCIM/Camera.
        Host.until(() -> grid.getAdapter().getItemCount() == 3);
        Host.tile(grid, tile).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(PugaiPadamPaguthi.class, open).setup().get();
    }

    private List<String> shown(PugaiPadamPaguthi a) {
        return T.pugaiPadamEdamEdu(((PPNiruvanar) ((RecyclerView) a.findViewById(R.id.rec)).getAdapter()).getData());
    }

    @Test
    public void showsTheFolderSortsAndOpensTheViewerOnATappedPhoto() {
        PugaiPadamPaguthi a = openFromTile(1);
        RecyclerView rec = a.findViewById(R.id.rec);
        Host.until(() -> rec.getAdapter().getItemCount() == 3);
        assertEquals("Trips", a.getSupportActionBar().getTitle());
        // Default order is highest value first: a.jpg (9000), c.jpg (3000), b.jpg (2000).
        assertEquals(List.of(t3.getPath(), t2.getPath(), t1.getPath()), shown(a));
        shadowOf(a).clickMenuItem(R.id.per);
        // per sorts by name: a.jpg, b.jpg, c.jpg.
        assertEquals(List.of(t3.getPath(), t1.getPath(), t2.getPath()), shown(a));

        Host.tile(rec, 1).performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(PugaiPadamPaarvai.class.getName(), view.getComponent().getClassName());
        // The viewer gets the whole list in the shown order plus the tapped index, not just one
        // path.
        assertEquals(shown(a), view.getStringArrayListExtra("passkitta"));
        assertEquals(1, view.getIntExtra("position", -1));
    }

    @Test
    public void recentShowsTheNewestPhotosOfAllFolders() {
        PugaiPadamPaguthi a = openFromTile(0);
        RecyclerView rec = a.findViewById(R.id.rec);
        // Recent holds all four photos across folders, with t3, the highest value of all, first.
        Host.until(() -> rec.getAdapter().getItemCount() == 4);
        assertEquals(t3.getPath(), shown(a).get(0));
    }

    @Test
    public void multiSelectSharesAndDeletes() {
        PugaiPadamPaguthi a = openFromTile(1);
        RecyclerView rec = a.findViewById(R.id.rec);
        Host.until(() -> rec.getAdapter().getItemCount() == 3);
        // A long press on t3 and then a tap on tile 2 (t1) selects both. Share sends them in tile
        // order as ACTION_SEND_MULTIPLE.
        Host.tile(rec, 0).performLongClick();
        Host.tile(rec, 2).performClick();
        a.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(List.of(Uri.fromFile(t3), Uri.fromFile(t1)), uris);

        // Tile 1 is t2. Deleting it leaves t3 and t1 in their order.
        Host.tile(rec, 1).performLongClick();
        a.findViewById(R.id.delete).performClick();
        Host.press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(t2.exists());
        assertEquals(List.of(t3.getPath(), t1.getPath()), shown(a));
    }

    @Test
    public void pinchingChangesTheColumnsAndTheCellSize() {
        PugaiPadamPaguthi a = openFromTile(1);
        RecyclerView rec = a.findViewById(R.id.rec);
        Host.until(() -> rec.getAdapter().getItemCount() == 3);
        Host.tile(rec, 0);
        // A pinch from 200 to 40 gives three columns, and each cell is resized to a third of
        // widthPixels less dpToPx(2).
        Host.pinch(rec, 200, 40);
        assertEquals(3, ((android.support.v7.widget.GridLayoutManager) rec.getLayoutManager()).getSpanCount());
        int cell = Host.tile(rec, 0).findViewById(R.id.item).getLayoutParams().width;
        assertEquals(yogesh.firzen.mukkiasevaigal.S.widthPixels / 3 - yogesh.firzen.mukkiasevaigal.S.dpToPx(2), cell);
        // The opposite pinch returns to two columns.
        Host.pinch(rec, 40, 200);
        assertEquals(2, ((android.support.v7.widget.GridLayoutManager) rec.getLayoutManager()).getSpanCount());
    }
}
