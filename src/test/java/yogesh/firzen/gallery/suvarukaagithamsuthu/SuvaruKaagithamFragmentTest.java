/*
 * Exercises the slideshow lists as shown in the main navigation activity under nav_slideshow.
 * Lists are kept as names in folders.yog and files of image paths in the app's external files
 * folder, and the "whichFolder" preference holds the index of the chosen list. The tests cover
 * creating a list and filling it from one or several picks, renaming, choosing the default, the
 * service checkbox, deleting several lists at once, and select-all across rows that were never
 * bound. media() turns a file into its media-store content URI, so results look like real picker
 * output.
 */
package yogesh.firzen.gallery.suvarukaagithamsuthu;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import yogesh.firzen.gallery.Host;
import yogesh.firzen.gallery.NavMain;
import yogesh.firzen.gallery.R;
import yogesh.firzen.gallery.pugaipadam.PugaiPadamThookuMain;
import yogesh.firzen.mukkiasevaigal.P;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SuvaruKaagithamFragmentTest {
    private NavMain main;
    private RecyclerView lists;
    private File a, b;
    /**
     * The app's external files folder, where folders.yog and each list file live.
     */
    private final File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);

    @Before
    public void files() throws Exception {
        // Runs before each test, so a.jpg and b.jpg in Pictures/Trips are indexed before any
        // picker result refers to them.
        Host.allowStorage();
        Host.media();
        a = Host.image("Pictures/Trips/a.jpg", 9000);
        b = Host.image("Pictures/Trips/b.jpg", 8000);
    }

    /**
     * Tests that write folders.yog must do so before calling this, because the fragment reads the
     * lists when it opens.
     */
    private void open() {
        main = Robolectric.buildActivity(NavMain.class).setup().get();
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_slideshow));
        lists = main.findViewById(R.id.rv);
    }

    /**
     * Looks up the _id of the media-store row whose _data matches the file path; a file that is
     * not indexed makes getString fail on an empty cursor.
     */
    private static Uri media(File f) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "_data = ?", new String[]{f.getPath()}, null);
        c.moveToFirst();
        Uri u = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getString(0));
        c.close();
        return u;
    }

    private List<String> lines(String name) throws Exception {
        return FileUtils.readLines(new File(dir, name), "utf-8");
    }

    @Test
    public void newListGetsImagesFromOneAndFromSeveralPicks() throws Exception {
        open();
        // The fab reveals the new-list button, and naming the list "Beach" appends it to
        // folders.yog after Default.
        main.findViewById(R.id.fab).performClick();
        main.findViewById(R.id.newfold).performClick();
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.paguthi_per)).setText("Beach");
        Host.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("Default", "Beach"), lines("folders.yog"));
        assertEquals(2, lists.getAdapter().getItemCount());
        // Confirming the name also starts the picker for a result, so images go straight into the
        // new list.
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PugaiPadamThookuMain.class.getName(), picker.intent.getComponent().getClassName());
        ArrayList<Uri> two = new ArrayList<>(List.of(media(a), media(b)));
        // Two URIs in EXTRA_STREAM must be stored as two paths, in the order given.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(Intent.EXTRA_STREAM, two));
        assertEquals(List.of(a.getPath(), b.getPath()), lines("Beach"));

        main.findViewById(R.id.addimg).performClick();
        AlertDialog which = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 is Beach; a single pick comes back through setDataAndType.
        which.getListView().performItemClick(null, 1, 1);
        Host.press(DialogInterface.BUTTON_POSITIVE);
        picker = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setDataAndType(media(a), "image/*"));
        // The path of a is appended even though Beach already holds it.
        assertEquals(List.of(a.getPath(), b.getPath(), a.getPath()), lines("Beach"));
    }

    @Test
    public void defaultListRenameAndTheServiceSwitch() throws Exception {
        FileUtils.writeStringToFile(new File(dir, "folders.yog"), "Default\nBeach\n", "utf-8");
        FileUtils.writeStringToFile(new File(dir, "Beach"), a.getPath() + "\n", "utf-8");
        open();
        assertEquals(2, lists.getAdapter().getItemCount());

        Host.tile(lists, 1).findViewById(R.id.r).performLongClick();
        // A long press on tile 1 enters selection mode, which getWhichMulti reports as 3.
        assertEquals(3, main.getWhichMulti());
        // Making Beach the default stores its index, 1, as "whichFolder" and leaves selection
        // mode.
        main.findViewById(R.id.default_f).performClick();
        assertEquals(1, P.getInt(main, "whichFolder"));
        assertEquals(0, main.getWhichMulti());

        Host.tile(lists, 1).findViewById(R.id.r).performLongClick();
        main.findViewById(R.id.rename).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.paguthi_per)).setText("Sea");
        // Renaming Beach to "Sea" renames its folders.yog entry and moves its file, and the old
        // Beach file is removed.
        Host.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("Default", "Sea"), lines("folders.yog"));
        assertEquals(List.of(a.getPath()), lines("Sea"));
        assertFalse(new File(dir, "Beach").exists());

        // Deleting the Default list is refused; cancel ends multi-select.
        Host.tile(lists, 0).findViewById(R.id.r).performLongClick();
        main.findViewById(R.id.delete).performClick();
        assertEquals(List.of("Default", "Sea"), lines("folders.yog"));
        main.findViewById(R.id.cancel).performClick();
        assertEquals(0, main.getWhichMulti());

        // "live_than" is set to false before the checkbox is ticked.
        P.save(main, "live_than", false);
        ((AppCompatCheckBox) main.findViewById(R.id.start)).setChecked(true);
        assertEquals(SuvaruKaagithamSevai.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        assertTrue(P.getBoolean(main, "service"));
    }

    @Test
    public void deleteRemovesTheSelectedListsAndTheirFiles() throws Exception {
        // Five lines, the last one empty, give tiles 0 to 4: Default, Beach, Sea, Hills and the
        // empty name. "whichFolder" points at Sea (index 2).
        FileUtils.writeStringToFile(new File(dir, "folders.yog"), "Default\nBeach\nSea\nHills\n\n", "utf-8");
        for (String n : List.of("Default", "Beach", "Sea", "Hills"))
            FileUtils.writeStringToFile(new File(dir, n), a.getPath() + "\n", "utf-8");
        P.save(RuntimeEnvironment.getApplication(), "whichFolder", 2);
        open();
        // Long press selects Beach; later plain clicks add Hills and the empty row to the
        // selection.
        Host.tile(lists, 1).findViewById(R.id.r).performLongClick();
        Host.tile(lists, 3).findViewById(R.id.r).performClick();
        Host.tile(lists, 4).findViewById(R.id.r).performClick();
        main.findViewById(R.id.delete).performClick();
        assertEquals(List.of("Default", "Sea"), lines("folders.yog"));
        assertFalse(new File(dir, "Beach").exists() || new File(dir, "Hills").exists());
        assertTrue(new File(dir, "Sea").exists() && new File(dir, "Default").exists());
        // Sea moves from index 2 to 1 once Beach before it is gone, and "whichFolder" must follow
        // it to 1.
        assertEquals(1, P.getInt(main, "whichFolder"));
        assertEquals(2, lists.getAdapter().getItemCount());
        // The deletion sends "suvarumaatru" as the first broadcast the application has seen.
        assertEquals("suvarumaatru", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        assertEquals(0, main.getWhichMulti());
    }

    @Test
    public void selectAllReachesListsNotShownYet() throws Exception {
        StringBuilder names = new StringBuilder("Default\n");
        // 60 extra lists, L0 to L59, are more rows than the RecyclerView binds at once.
        for (int i = 0; i < 60; i++) names.append("L").append(i).append("\n");
        FileUtils.writeStringToFile(new File(dir, "folders.yog"), names.toString(), "utf-8");
        open();
        Host.tile(lists, 1).findViewById(R.id.r).performLongClick();
        main.findViewById(R.id.selall).performClick();
        // The Default row is clicked once more before the delete. Only Default survives, so
        // select-all marked every L list, including rows that were never bound to a view.
        Host.tile(lists, 0).findViewById(R.id.r).performClick();
        main.findViewById(R.id.delete).performClick();
        assertEquals(List.of("Default"), lines("folders.yog"));
    }
}
