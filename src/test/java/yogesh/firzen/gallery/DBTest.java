/*
 * Adds four entries through DB.addPugaiPadam, three of them for one path. It reads the pugaiPadam
 * table back ordered by edam to check that each path keeps a single row carrying its largest
 * neram.
 */
package yogesh.firzen.gallery;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DBTest {
    @Test
    public void keepsOneRowPerPathWithTheNewestTime() {
        DB db = new DB(RuntimeEnvironment.getApplication());
        db.addPugaiPadam("/p/a.jpg", 200);
        // The smaller 100 must not replace 200, but the later 300 does, so a.jpg ends with 300.
        db.addPugaiPadam("/p/a.jpg", 100);
        db.addPugaiPadam("/p/b.jpg", 50);
        db.addPugaiPadam("/p/a.jpg", 300);
        Cursor c = db.getReadableDatabase().rawQuery("SELECT edam, neram FROM pugaiPadam ORDER BY edam", null);
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals(300, c.getLong(1));
        c.moveToNext();
        assertEquals(50, c.getLong(1));
        c.close();
    }
}
