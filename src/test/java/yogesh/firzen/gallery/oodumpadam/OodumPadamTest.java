/*
 * Drives the video side of the gallery under Robolectric. Setup grants storage, places four videos
 * in three folders, opens the videos section from the navigation drawer and waits until the folder
 * grid shows three tiles. Tests then work on that grid, on the folder screen it opens and on the
 * player, and read results back from tiles, adapters, started intents, dialogs and files on disk.
 * The expected strings and lists record how each sort menu item reorders folders and videos, with
 * the Camera tile held at the front. Player tests register width and height with the metadata
 * retriever shadow before the activity is built.
 */
package yogesh.firzen.gallery.oodumpadam;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.List;

import yogesh.firzen.gallery.Host;
import yogesh.firzen.gallery.NavMain;
import yogesh.firzen.gallery.R;
import yogesh.firzen.gallery.U.T;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OodumPadamTest {
    /**
     * Videos the tests later sort, share, play and delete. The Camera video is not kept, because
     * only its tile is needed.
     */
    private File m1, m2, o1;
    private NavMain main;
    private RecyclerView grid;

    @Before
    public void files() throws Exception {
        Host.allowStorage();
        Host.media();
        // The asserts show the last argument sets default order: Trip lists a.mp4 (6000) before
        // b.mp4 (5000), highest first.
        Host.video("DCIM/Camera/v1.mp4", 3000);
        m1 = Host.video("Movies/Trip/b.mp4", 5000);
        m2 = Host.video("Movies/Trip/a.mp4", 6000);
        o1 = Host.video("Movies/Old/o1.mp4", 1000);
        main = Robolectric.buildActivity(NavMain.class).setup().get();
        // Switches from the opening section to videos, so the recyc found next belongs to the
        // videos fragment.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_videos));
        grid = main.getOodumPadamFragment().getView().findViewById(R.id.recyc);
        // Waits for all three folder tiles before any test reads the grid.
        Host.until(() -> grid.getAdapter().getItemCount() == 3);
        Host.frames(grid, 100);
    }

    @Test
    public void foldersWithCountsSortAndDeleteOne() {
        // Camera comes first, then folders by their highest video: Trip (6000) before Old (1000).
        assertEquals("[Camera=1, Trip=2, Old=1]", Host.tiles(grid).toString());
        // per orders the other folders by name, Old before Trip, while Camera keeps first place.
        shadowOf(main).clickMenuItem(R.id.per);
        assertEquals("[Camera=1, Old=1, Trip=2]", Host.tiles(grid).toString());
        // A long press on Old starts selection. getWhichMulti reports 2 here, against 1 for the
        // photo screen and 0 when nothing is selected.
        Host.tile(grid, 1).performLongClick();
        assertEquals(2, main.getWhichMulti());
        main.findViewById(R.id.info).performClick();
        assertEquals("1", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.no_of_files)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        // Deleting removes the file itself, drops the tile and ends selection mode.
        main.findViewById(R.id.delete).performClick();
        Host.press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(o1.exists());
        assertEquals("[Camera=1, Trip=2]", Host.tiles(grid).toString());
        assertEquals(0, main.getWhichMulti());
    }

    @Test
    public void aFolderSortsSharesDeletesAndPlays() {
        // Tile 1 is Trip in default order. The folder screen is started through the application,
        // so the intent is taken from there and used to build the activity.
        Host.tile(grid, 1).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        OodumPadamPaguthi a = Robolectric.buildActivity(OodumPadamPaguthi.class, open).setup().get();
        RecyclerView rec = a.findViewById(R.id.rec);
        Host.until(() -> rec.getAdapter().getItemCount() == 2);
        Host.frames(rec, 100);
        // Videos start highest first, m2 (6000) before m1 (5000). Each item also holds a content
        // URI under the external video table.
        assertEquals(List.of(m2.getPath(), m1.getPath()), T.oodumPadamEdamEdu(((OPNiruvanar) rec.getAdapter()).getData()));
        assertTrue(((OPNiruvanar) rec.getAdapter()).getData().get(0).oodumPadamUllaMukkiyam.startsWith(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/"));
        // thedi flips the order to m1 then m2. per sorts by name, so a.mp4 (m2) comes first, and a
        // second per reverses that.
        shadowOf(a).clickMenuItem(R.id.thedi);
        assertEquals(List.of(m1.getPath(), m2.getPath()), T.oodumPadamEdamEdu(((OPNiruvanar) rec.getAdapter()).getData()));
        shadowOf(a).clickMenuItem(R.id.per);
        assertEquals(List.of(m2.getPath(), m1.getPath()), T.oodumPadamEdamEdu(((OPNiruvanar) rec.getAdapter()).getData()));
        shadowOf(a).clickMenuItem(R.id.per);
        assertEquals(List.of(m1.getPath(), m2.getPath()), T.oodumPadamEdamEdu(((OPNiruvanar) rec.getAdapter()).getData()));

        // After the sorts m1 sits at tile 0. Share wraps a send intent in a chooser, whose
        // EXTRA_INTENT carries the file URI.
        Host.tile(rec, 0).performLongClick();
        a.findViewById(R.id.share).performClick();
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(m1), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // A plain tap opens the player, with the file path in the oodumPadamEdam extra.
        Host.tile(rec, 1).performClick();
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(OodumPadamPaarvai.class.getName(), play.getComponent().getClassName());
        assertEquals(m2.getPath(), play.getStringExtra("oodumPadamEdam"));

        // Deleting m1 leaves one video in the folder.
        Host.tile(rec, 0).performLongClick();
        a.findViewById(R.id.delete).performClick();
        Host.press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(m1.exists());
        assertEquals(1, rec.getAdapter().getItemCount());
    }

    @Test
    public void playerTurnsToTheVideosOrientation() {
        // Sizes are registered before the player is built. 1920 by 1080 is wider than tall, so
        // landscape is expected.
        ShadowMediaMetadataRetriever.addMetadata(m1.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
        ShadowMediaMetadataRetriever.addMetadata(m1.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080");
        OodumPadamPaarvai wide = Robolectric.buildActivity(OodumPadamPaarvai.class, new Intent().putExtra("oodumPadamEdam", m1.getPath())).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, wide.getRequestedOrientation());
        assertEquals(m1.getPath(), shadowOf(wide.getVideoView()).getVideoPath());
        // 720 by 1280 is taller than wide, so portrait is expected.
        ShadowMediaMetadataRetriever.addMetadata(m2.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(m2.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
        OodumPadamPaarvai tall = Robolectric.buildActivity(OodumPadamPaarvai.class, new Intent().putExtra("oodumPadamEdam", m2.getPath())).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, tall.getRequestedOrientation());
    }

    @Test
    public void aVideoWithoutSizePlaysAndPlaysOnAfterAPause() {
        // o1 has no size metadata. The player is expected to fall back to portrait and still be
        // playing after a pause and resume.
        org.robolectric.android.controller.ActivityController<OodumPadamPaarvai> play =
                Robolectric.buildActivity(OodumPadamPaarvai.class, new Intent().putExtra("oodumPadamEdam", o1.getPath())).setup();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, play.get().getRequestedOrientation());
        play.pause().resume();
        assertTrue(play.get().getVideoView().isPlaying());
    }

    @Test
    public void aDeletedCameraTileStaysGoneAfterASort() {
        // Tile 0 is Camera. After it is deleted, a re-sort must not bring the tile back, even
        // though per keeps Camera first when it exists.
        Host.tile(grid, 0).performLongClick();
        main.findViewById(R.id.delete).performClick();
        Host.press(DialogInterface.BUTTON_POSITIVE);
        shadowOf(main).clickMenuItem(R.id.per);
        assertEquals("[Old=1, Trip=2]", Host.tiles(grid).toString());
    }
}
