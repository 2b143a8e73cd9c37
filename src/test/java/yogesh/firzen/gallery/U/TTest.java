/*
 * Checks T's sort helpers on three PugaiPadamOdaThagaval items built by photo. It also checks T's
 * media store helpers against images written under external storage with the media provider
 * registered. order joins each item's pugaiPadamPer, so "213" lists the items by name in list
 * order.
 */
package yogesh.firzen.gallery.U;

import android.database.Cursor;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import yogesh.firzen.gallery.Host;
import yogesh.firzen.gallery.pugaipadam.PugaiPadamOdaThagaval;

import static org.junit.Assert.assertEquals;

/** The sorts and media store rules the grids rest on. */
@RunWith(RobolectricTestRunner.class)
public class TTest {
    private static PugaiPadamOdaThagaval photo(String folder, String name, long time) {
        PugaiPadamOdaThagaval p = new PugaiPadamOdaThagaval();
        p.pugaiPadamPaguthi = folder;
        p.pugaiPadamPer = name;
        // The edam is the folder and name joined with a slash, in the form of a real path.
        p.pugaiPadamEdam = folder + "/" + name;
        p.pugaiPadamNeram = time;
        return p;
    }

    private static String order(List<PugaiPadamOdaThagaval> list) {
        StringBuilder s = new StringBuilder();
        for (PugaiPadamOdaThagaval p : list) s.append(p.pugaiPadamPer);
        return s.toString();
    }

    @Test
    public void sortsByDateByFolderNameAndByFileName() {
        // The folders order differently by last segment, by whole path and by time. The second
        // time, 3000000000000, is beyond int range, so the order holds only if times are compared
        // as long.
        List<PugaiPadamOdaThagaval> list = new ArrayList<>(List.of(
                photo("/s/z/b", "1", 2000), photo("/s/a/c", "2", 3000000000000L), photo("/s/y/a", "3", 1000)));
        // true gives newest first: 3000000000000, 2000, 1000, which is 2, 1, 3. false reverses it
        // to 3, 1, 2.
        T.adukuThedhi(list, true);
        assertEquals("213", order(list));
        T.adukuThedhi(list, false);
        assertEquals("312", order(list));
        // These orders fit the folder's last segment: a, b, c gives 3, 1, 2, and true reverses it.
        // The no-argument form fits the whole folder path: /s/a, /s/y, /s/z gives 2, 3, 1.
        T.adukuPer(list, false);
        assertEquals("312", order(list));
        T.adukuPer(list, true);
        assertEquals("213", order(list));
        T.adukuPer(list);
        assertEquals("231", order(list));
        // 321 fits file names in descending order.
        T.adukuPerEdam(list, true);
        assertEquals("321", order(list));
    }

    @Test
    public void bucketIdsFindAFoldersPhotosAndDeletesGoByPath() throws Exception {
        Host.media();
        File a = Host.image("Pictures/Trips/a.jpg", 1000);
        Host.image("Pictures/Other/b.jpg", 2000);
        // Only a.jpg in Trips may match the bucket id derived from its folder; b.jpg in Other must
        // not.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, MediaStore.Images.Media.BUCKET_ID + " = ?",
                new String[]{T.getBucketId(a.getParent())}, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(a.getPath(), c.getString(0));
        c.close();
        // The returned count is the number of entries removed: 1 for the stored path and 0 for a
        // path no entry has.
        assertEquals(1, T.azhipuOfTheMedia(RuntimeEnvironment.getApplication().getContentResolver(), a.getPath()));
        assertEquals(0, T.azhipuOfTheMedia(RuntimeEnvironment.getApplication().getContentResolver(), a.getPath() + "x"));
        assertEquals(2, T.getPugaiPadamEnnikai(RuntimeEnvironment.getApplication()));
        assertEquals("[0, 1, 2]", T.verumEnnikai(3).toString());
    }
}
