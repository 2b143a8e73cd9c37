/*
 * Runs KuttiPugaiPadamUrivaaki.ser on jobs built by job, with edam holding a photo path and
 * nilamai a grid position, and waits through Host.until for the work to end. The first test checks
 * that the callback set through setKuttiPadamThayaripu receives the position and thumbnail path.
 * The second checks that an undecodable file leaves its marker only in the thumbnail folder. The
 * third checks that a burst never counts more workers in ennu than the cap.
 */
package yogesh.firzen.gallery.kuttipadam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import yogesh.firzen.gallery.Host;
import yogesh.firzen.gallery.U.T;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KuttiPugaiPadamUrivaakiTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private static KuttiPugaiPadamThagaval job(File f, int position) {
        KuttiPugaiPadamThagaval k = new KuttiPugaiPadamThagaval();
        k.edam = f.getPath();
        k.nilamai = position;
        return k;
    }

    @Test
    public void makesACachedThumbnailAndTellsTheGrid() throws Exception {
        File photo = Host.image("Pictures/big.jpg", 400, 300, 0xff00ff00, 1000);
        AtomicReference<String> told = new AtomicReference<>();
        // AtomicReference makes the value written by the worker visible to the test thread polling
        // in until.
        KuttiPugaiPadamUrivaaki.setKuttiPadamThayaripu((position, thumb) -> told.set(position + " " + thumb));
        KuttiPugaiPadamUrivaaki.ser(job(photo, 4), app);
        // The thumbnail is named after the photo's full path with each slash replaced by a fixed
        // separator, so one flat folder holds photos from any directory.
        File thumb = new File(T.getThumbNailDir(app), photo.getPath().replaceAll("/", ";!piri!;"));
        Host.until(() -> told.get() != null);
        assertEquals("4 " + thumb.getPath(), told.get());
        Bitmap b = BitmapFactory.decodeFile(thumb.getPath());
        // 400 x 300 scaled to 100 high keeps 4:3: 400 * 100 / 300 = 133.3, which becomes 133.
        assertEquals(133, b.getWidth());
        assertEquals(100, b.getHeight());
    }

    @Test
    public void aFailedThumbnailIsMarkedInTheCacheNotBesideThePhoto() throws Exception {
        File broken = new File(Host.image("Pictures/ok.jpg", 1000).getParent(), "broken.jpg");
        FileUtils.writeStringToFile(broken, "not an image", "utf-8");
        KuttiPugaiPadamUrivaaki.ser(job(broken, 0), app);
        // The marker uses the same flattened name, with .jpg replaced by .ASHT.
        File marker = new File(T.getThumbNailDir(app), broken.getPath().replaceAll("/", ";!piri!;").replace(".jpg", ".ASHT"));
        Host.until(marker::exists);
        // No marker may appear beside the photo, and the broken file must stay in place.
        assertFalse(new File(broken.getParent(), "broken.ASHT").exists());
        assertTrue(broken.exists());
    }

    @Test
    public void aBurstOfRequestsStartsNoMoreWorkersThanTheCap() throws Exception {
        // Half the processors, at least 1: 8 processors allow 4 workers, and 1 processor allows 1.
        int cap = Math.max(1, Runtime.getRuntime().availableProcessors() / 2);
        // Workers that other tests left unfinished do not count here.
        KuttiPugaiPadamUrivaaki.ennu = 0;
        for (int i = 0; i < 8; i++)
            KuttiPugaiPadamUrivaaki.ser(job(Host.image("Pictures/burst/p" + i + ".jpg", 1000 + i), i), app);
        // Half a second lets the workers start before ennu is sampled.
        Thread.sleep(500);
        assertTrue(KuttiPugaiPadamUrivaaki.ennu <= cap);
        // Done means the queue is empty and no worker is still counted.
        Host.until(() -> KuttiPugaiPadamUrivaaki.queue.isEmpty() && KuttiPugaiPadamUrivaaki.ennu == 0);
        // Filtering on burst counts only this test's eight thumbnails, since the folder name is
        // part of each flattened name.
        assertEquals(8, new File(T.getThumbNailDir(app).getPath()).list((d, n) -> n.contains("burst")).length);
    }
}
