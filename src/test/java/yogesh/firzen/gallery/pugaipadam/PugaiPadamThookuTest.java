/*
 * Drives the image picker in two steps: a folder list activity starts a per-folder photo grid for
 * a result, and the grid's selection is passed back to whoever started the list. Setup creates two
 * photos in Pictures/Trips and one in Download, so the folder list shows two folders. The pick
 * helper runs the whole round trip and returns the caller's result intent, either as a single data
 * URI or as an EXTRA_STREAM list. Other tests cover folder counts after files vanish and the copy
 * made for a photo outside shared storage.
 */
package yogesh.firzen.gallery.pugaipadam;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import yogesh.firzen.gallery.Host;
import yogesh.firzen.gallery.R;
import yogesh.firzen.mukkiasevaigal.S;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PugaiPadamThookuTest {
    private File a, b;

    @Before
    public void files() throws Exception {
        Host.allowStorage();
        Host.media();
        // a and b share Pictures/Trips and appear in the first folder's grid as tiles 0 and 1; d
        // alone fills the second folder.
        a = Host.image("Pictures/Trips/a.jpg", 9000);
        b = Host.image("Pictures/Trips/b.jpg", 8000);
        Host.image("Download/d.jpg", 7000);
    }

    /** Picks the given photos of the first folder and gives back what the caller receives. */
    private Intent pick(boolean multiple, int... photos) {
        // EXTRA_ALLOW_MULTIPLE decides whether the grid returns a single data URI or a stream
        // list.
        PugaiPadamThookuMain main = Robolectric.buildActivity(PugaiPadamThookuMain.class,
                new Intent().putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple)).setup().get();
        RecyclerView folders = main.findViewById(R.id.recyc);
        // The folder scan runs asynchronously, so the helper waits until both folders are listed
        // before clicking.
        Host.until(() -> folders.getAdapter().getItemCount() == 2);
        Host.tile(folders, 0).performClick();
        // Robolectric does not launch the grid; the helper takes the intent the folder click
        // started for a result and builds the grid from it.
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        PugaiPadamThooku one = Robolectric.buildActivity(PugaiPadamThooku.class, open.intent).setup().get();
        RecyclerView grid = one.findViewById(R.id.recyc);
        Host.until(() -> grid.getAdapter().getItemCount() == 2);
        for (int p : photos) Host.tile(grid, p).performClick();
        shadowOf(one).clickMenuItem(R.id.done);
        assertTrue(one.isFinishing());
        // Feeds the grid's result code and intent back to the list by hand, and the list must then
        // finish with RESULT_OK.
        shadowOf(main).receiveResult(open.intent, shadowOf(one).getResultCode(), shadowOf(one).getResultIntent());
        assertTrue(main.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        return shadowOf(main).getResultIntent();
    }

    @Test
    public void picksOnePhotoAsTheDataUri() {
        Intent result = pick(false, 1);
        // With single choice, tile 1 (photo b) comes back as getData(), and S resolves that URI
        // back to b's file path.
        assertEquals(b.getPath(), S.getPathFromUri(result.getData(), org.robolectric.RuntimeEnvironment.getApplication()));
    }

    @Test
    public void picksSeveralPhotosAsAStream() {
        ArrayList<Uri> uris = pick(true, 0, 1).getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        List<String> paths = new ArrayList<>();
        for (Uri u : uris) paths.add(S.getPathFromUri(u, org.robolectric.RuntimeEnvironment.getApplication()));
        // With multiple choice, tiles 0 then 1 come back in click order as a and b.
        assertEquals(List.of(a.getPath(), b.getPath()), paths);
    }

    @Test
    public void aFolderGoneAfterTheScanCountsNone() throws Exception {
        PugaiPadamThookuMain main = Robolectric.buildActivity(PugaiPadamThookuMain.class).setup().get();
        RecyclerView folders = main.findViewById(R.id.recyc);
        Host.until(() -> folders.getAdapter().getItemCount() == 2);
        // Deletes Pictures/Trips after the scan has listed it, then forces a rebind.
        org.apache.commons.io.FileUtils.deleteDirectory(a.getParentFile());
        folders.getAdapter().notifyDataSetChanged();
        // The rebound tile must show "0", so the count is read again at bind time rather than kept
        // from the scan.
        assertEquals("0", ((android.widget.TextView) Host.tile(folders, 0).findViewById(R.id.foldernum)).getText().toString());
    }

    @Test
    public void aPhotoOutsideTheSharedFoldersIsHandedOnAsACopy() throws Exception {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        File outside = new File(app.getCacheDir(), "x.jpg");
        org.apache.commons.io.FileUtils.copyFile(a, outside);
        // Calls the task's doInBackground directly on the test thread, with a file in the app
        // cache that the media store does not hold.
        Uri u = new PugaiPadamThooku.GetImageMedia(new java.lang.ref.WeakReference<>(app)).doInBackground(outside.getPath());
        try (java.io.InputStream in = app.getContentResolver().openInputStream(u)) {
            // The returned URI must open through the content resolver and yield exactly as many
            // bytes as the source file.
            assertEquals(outside.length(), in.readAllBytes().length);
        }
    }
}
