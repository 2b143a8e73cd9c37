/*
 * Tests the photo folder grid of the main screen. Setup places six images, two in DCIM/Camera,
 * three in Pictures/Trips and one in Download, then waits for four tiles. Tiles are Camera, then a
 * Recent tile that counts every photo, then the other folders. Sorts only reorder the folders
 * after those two. Tests cover the sorts, multi-select with info and delete, adding a folder to a
 * slideshow list, ending a select-all, and deleting the Camera tile.
 */
package yogesh.firzen.gallery.pugaipadam;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import yogesh.firzen.gallery.Host;
import yogesh.firzen.gallery.NavMain;
import yogesh.firzen.gallery.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PugaiPadamFragmentTest {
    private NavMain a;
    private RecyclerView grid;
    private File t3, d1;

    @Before
    public void open() throws Exception {
        Host.allowStorage();
        Host.media();
        Host.image("DCIM/Camera/c1.jpg", 1000);
        Host.image("DCIM/Camera/c2.jpg", 5000);
        Host.image("Pictures/Trips/t1.jpg", 2000);
        Host.image("Pictures/Trips/t2.jpg", 3000);
        // t3 has the highest last argument of all six and is expected as the Trips tile's photo.
        t3 = Host.image("Pictures/Trips/t3.jpg", 9000);
        d1 = Host.image("Download/d1.png", 4000);
        a = Robolectric.buildActivity(NavMain.class).setup().get();
        grid = a.findViewById(R.id.recyc);
        // Camera, Recent, Trips and Download make four tiles.
        Host.until(() -> grid.getAdapter().getItemCount() == 4);
    }

    @Test
    public void listsCameraRecentThenFoldersWithCountsAndSorts() {
        // Trips (top 9000) comes before Download (4000), and Recent counts all six photos.
        assertEquals("[Camera=2, Recent=6, Trips=3, Download=1]", Host.tiles(grid).toString());
        // Index 2 is Trips. Its tile path is t3, the highest-valued photo in that folder.
        PugaiPadamOdaThagaval trips = ((PPNiruvanar) grid.getAdapter()).getData().get(2);
        assertEquals(t3.getAbsolutePath(), trips.pugaiPadamEdam);

        // per sorts by name, Download before Trips, and pressing it again reverses. thedi puts
        // Download (4000) ahead of Trips (9000).
        shadowOf(a).clickMenuItem(R.id.per);
        assertEquals("[Camera=2, Recent=6, Download=1, Trips=3]", Host.tiles(grid).toString());
        shadowOf(a).clickMenuItem(R.id.per);
        assertEquals("[Camera=2, Recent=6, Trips=3, Download=1]", Host.tiles(grid).toString());
        shadowOf(a).clickMenuItem(R.id.thedi);
        assertEquals("[Camera=2, Recent=6, Download=1, Trips=3]", Host.tiles(grid).toString());
    }

    @Test
    public void multiSelectShowsInfoThenDeletesTheFolder() {
        // Tile 3 is Download. A getWhichMulti of 1 marks a photo selection.
        Host.tile(grid, 3).performLongClick();
        assertEquals(1, a.getWhichMulti());
        a.findViewById(R.id.info).performClick();
        // One folder holding one file is selected.
        assertEquals("1", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.no_of_folds)).getText().toString());
        assertEquals("1", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.no_of_files)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        a.findViewById(R.id.delete).performClick();
        Host.press(DialogInterface.BUTTON_POSITIVE);
        // Only the selected folder's file goes, and Trips is untouched.
        assertFalse(d1.exists());
        assertTrue(t3.exists());
        assertEquals("[Camera=2, Recent=6, Trips=3]", Host.tiles(grid).toString());
        assertEquals(0, a.getWhichMulti());
    }

    @Test
    public void addsAFolderToASlideshowListAndOpensSettings() throws Exception {
        // Selects Trips (tile 2), then picks the second entry of the list dialog before
        // confirming.
        Host.tile(grid, 2).performLongClick();
        a.findViewById(R.id.wallpaper).performClick();
        android.support.v7.app.AlertDialog which = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        which.getListView().performItemClick(null, 1, 1);
        Host.press(DialogInterface.BUTTON_POSITIVE);
        // The list is expected as a file named Default in the app's external files dir, with three
        // lines for the three Trips photos.
        File list = new File(a.getExternalFilesDir(null), "Default");
        // Writing is not immediate, so the test waits for content and for selection to end before
        // reading.
        Host.until(() -> list.exists() && list.length() > 0);
        Host.until(() -> a.getWhichMulti() == 0);
        List<String> lines = org.apache.commons.io.FileUtils.readLines(list, "utf-8");
        assertEquals(3, lines.size());
        assertTrue(lines.contains(t3.getPath()));

        // The settings item opens PugaiPadamAmaipukalai.
        shadowOf(a).clickMenuItem(R.id.action_settings);
        assertEquals(PugaiPadamAmaipukalai.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEndedSelectAllDoesNotCarryIntoTheNextSelection() {
        // Select-all followed by cancel must not carry over. A fresh single selection then reports
        // one folder.
        Host.tile(grid, 3).performLongClick();
        a.findViewById(R.id.selall).performClick();
        a.findViewById(R.id.cancel).performClick();
        Host.tile(grid, 3).performLongClick();
        a.findViewById(R.id.info).performClick();
        assertEquals("1", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.no_of_folds)).getText().toString());
    }

    @Test
    public void aDeletedCameraTileStaysGoneAfterASort() {
        // The Camera tile, once deleted, must not return after a sort.
        Host.tile(grid, 0).performLongClick();
        a.findViewById(R.id.delete).performClick();
        Host.press(DialogInterface.BUTTON_POSITIVE);
        shadowOf(a).clickMenuItem(R.id.per);
        assertEquals("[Recent=6, Download=1, Trips=3]", Host.tiles(grid).toString());
    }
}
