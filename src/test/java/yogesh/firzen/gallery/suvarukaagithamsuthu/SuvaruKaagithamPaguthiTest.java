/*
 * Tests the wallpaper lists flow from start to finish. It writes a folders.yog index naming
 * "Default" and "Beach" and a "Beach" file with two image paths, then taps a list in
 * SuvaruKaagithamActivity and follows the started intent into SuvaruKaagithamPaguthi. In that
 * grid, a tap must start PugaiPadamPaarvai, and a long click must remove an entry from both the
 * adapter and the file.
 */
package yogesh.firzen.gallery.suvarukaagithamsuthu;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import yogesh.firzen.gallery.Host;
import yogesh.firzen.gallery.NavMain;
import yogesh.firzen.gallery.R;
import yogesh.firzen.gallery.pugaipadam.PugaiPadamPaarvai;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SuvaruKaagithamPaguthiTest {
    @Test
    public void aTappedListShowsItsWallpapersOpensOneAndRemovesOne() throws Exception {
        Host.allowStorage();
        Host.media();
        File a = Host.image("Pictures/a.jpg", 9000), b = Host.image("Pictures/b.jpg", 8000);
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        // No "Default" file is written, so only Beach has entries; the grid count of 2 below shows
        // that tile 1 opened Beach, the second line.
        FileUtils.writeStringToFile(new File(dir, "folders.yog"), "Default\nBeach\n", "utf-8");
        FileUtils.writeStringToFile(new File(dir, "Beach"), a.getPath() + "\n" + b.getPath() + "\n", "utf-8");
        SuvaruKaagithamActivity lists = Robolectric.buildActivity(SuvaruKaagithamActivity.class).setup().get();
        // The click goes to the row's child R.id.r rather than the row itself, because
        // performClick runs only that view's own listener.
        Host.tile(lists.findViewById(R.id.rv), 1).findViewById(R.id.r).performClick();
        Intent open = shadowOf(lists).getNextStartedActivity();
        assertEquals(SuvaruKaagithamPaguthi.class.getName(), open.getComponent().getClassName());

        // Built from the intent the list screen sent, so SuvaruKaagithamPaguthi gets the same
        // extras and loads Beach's file.
        SuvaruKaagithamPaguthi walls = Robolectric.buildActivity(SuvaruKaagithamPaguthi.class, open).setup().get();
        RecyclerView grid = walls.findViewById(R.id.suvarugal);
        assertEquals(2, grid.getAdapter().getItemCount());
        Host.tile(grid, 1).performClick();
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PugaiPadamPaarvai.class.getName(), view.getComponent().getClassName());
        // The viewer gets the whole list in file order plus the tapped index, not just the tapped
        // path.
        assertEquals(List.of(a.getPath(), b.getPath()), view.getStringArrayListExtra("passkitta"));
        assertEquals(1, view.getIntExtra("position", -1));

        // A long click removes the entry at once, with no confirming step: straight after it, the
        // adapter and the Beach file both lose a's line and keep b's.
        Host.tile(grid, 0).performLongClick();
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(List.of(b.getPath()), FileUtils.readLines(new File(dir, "Beach"), "utf-8"));
    }
}
