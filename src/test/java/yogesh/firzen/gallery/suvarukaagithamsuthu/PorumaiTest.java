/*
 * Checks the slideshow's choice of the next image, which works from files in the app's external
 * files folder. folders.yog lists the list names one per line, and each name is a file of image
 * paths. The "random" and "whichFolder" preferences choose how to pick and from which list.
 * Porumai.currentFile holds the last pick, which is what makes repeat checks possible.
 */
package yogesh.firzen.gallery.suvarukaagithamsuthu;

import android.content.Context;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import yogesh.firzen.gallery.Host;
import yogesh.firzen.mukkiasevaigal.P;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

/** The slideshow's choice of the next image. */
@RunWith(RobolectricTestRunner.class)
public class PorumaiTest {
    /**
     * Robolectric's application context, used for files and preferences alike.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void randomNeverShowsTheSameImageTwiceAndAnEmptyListGivesNone() throws Exception {
        File dir = app.getExternalFilesDir(null);
        // Two lists: index 0 is "Default" with three images, index 1 is "Empty" with none.
        FileUtils.writeStringToFile(new File(dir, "folders.yog"), "Default\nEmpty\n", "utf-8");
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < 3; i++) list.append(Host.image("Pictures/" + i + ".jpg", 1000).getPath()).append('\n');
        FileUtils.writeStringToFile(new File(dir, "Default"), list.toString(), "utf-8");
        FileUtils.writeStringToFile(new File(dir, "Empty"), "", "utf-8");
        P.save(app, "random", true);
        // The first call sets currentFile, so every one of the next 20 calls has a previous pick
        // to differ from.
        Porumai.getSuvaru(app);
        for (int i = 0; i < 20; i++) {
            String before = Porumai.currentFile;
            Porumai.getSuvaru(app);
            assertNotEquals(before, Porumai.currentFile);
        }
        // Selecting list 1 ("Empty") must make getSuvaru return null rather than throw.
        P.save(app, "whichFolder", 1);
        assertNull(Porumai.getSuvaru(app));
    }
}
