/*
 * Covers the slideshow list screen, which keeps list names in folders.yog and one file of image
 * paths per list in the app's external files folder. Adding images opens a chooser of lists and
 * starts a picker for a result, and the picked URIs are stored as file paths. A long press shows
 * an action bar for deleting or renaming lists. The tests also check that the chosen list survives
 * recreation of the activity, that the Default list cannot be deleted, and that renaming onto a
 * name already in use changes nothing.
 */
package yogesh.firzen.gallery.suvarukaagithamsuthu;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import yogesh.firzen.gallery.Host;
import yogesh.firzen.gallery.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SuvaruKaagithamActivityTest {
    @Test
    public void picksAreStoredAsFilePaths() throws Exception {
        Host.allowStorage();
        Host.media();
        File a = Host.image("Pictures/a.jpg", 9000);
        // No folders.yog is written here, and the chooser below still offers Default at index 0.
        SuvaruKaagithamActivity s = Robolectric.buildActivity(SuvaruKaagithamActivity.class).setup().get();
        s.findViewById(R.id.addimg).performClick();
        AlertDialog which = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 is Default; positive confirms it and starts the picker for a result.
        which.getListView().performItemClick(null, 0, 0);
        Host.press(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult picker = shadowOf(s).getNextStartedActivityForResult();
        // Host.media() indexed only a.jpg, so the first row's _id is a's media-store ID.
        Cursor c = s.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, null, null, null);
        c.moveToFirst();
        Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getString(0));
        c.close();
        shadowOf(s).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(List.of(picked))));
        // The stored line is the file path, not the content URI that was picked.
        assertEquals(List.of(a.getPath()), FileUtils.readLines(new File(s.getExternalFilesDir(null), "Default"), "utf-8"));
    }

    @Test
    public void theBarDeletesAListButNotTheDefaultAndCancels() throws Exception {
        File dir = org.robolectric.RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        // Beach sits at tile 1 after Default at tile 0.
        FileUtils.writeStringToFile(new File(dir, "folders.yog"), "Default\nBeach\n", "utf-8");
        FileUtils.writeStringToFile(new File(dir, "Beach"), "x\n", "utf-8");
        SuvaruKaagithamActivity s = Robolectric.buildActivity(SuvaruKaagithamActivity.class).setup().get();
        android.support.v7.widget.RecyclerView lists = s.findViewById(R.id.rv);
        // Long-pressing the row view inside tile 0 selects Default and shows the action bar.
        Host.tile(lists, 0).findViewById(R.id.r).performLongClick();
        s.findViewById(R.id.delete).performClick();
        // Deleting Default is refused, and folders.yog stays unchanged.
        assertEquals(List.of("Default", "Beach"), FileUtils.readLines(new File(dir, "folders.yog"), "utf-8"));
        // Cancel hides the action bar and ends the selection.
        s.findViewById(R.id.cancel).performClick();
        assertEquals(android.view.View.GONE, s.findViewById(R.id.longclick_app_bar).getVisibility());
        Host.tile(lists, 1).findViewById(R.id.r).performLongClick();
        s.findViewById(R.id.delete).performClick();
        // Deleting Beach removes its name from folders.yog and its file from disk, then hides the
        // bar again.
        assertEquals(List.of("Default"), FileUtils.readLines(new File(dir, "folders.yog"), "utf-8"));
        assertFalse(new File(dir, "Beach").exists());
        assertEquals(android.view.View.GONE, s.findViewById(R.id.longclick_app_bar).getVisibility());
    }

    @Test
    public void aPickerOutlivesARecreatedScreenAndRenamingOntoAListInUseChangesNothing() throws Exception {
        Host.allowStorage();
        Host.media();
        File a = Host.image("Pictures/a.jpg", 9000);
        File dir = org.robolectric.RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        FileUtils.writeStringToFile(new File(dir, "folders.yog"), "Default\nBeach\nSea\n", "utf-8");
        FileUtils.writeStringToFile(new File(dir, "Beach"), "x\n", "utf-8");
        FileUtils.writeStringToFile(new File(dir, "Sea"), "y\n", "utf-8");
        org.robolectric.android.controller.ActivityController<SuvaruKaagithamActivity> screen =
                Robolectric.buildActivity(SuvaruKaagithamActivity.class).setup();
        screen.get().findViewById(R.id.addimg).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        Host.press(DialogInterface.BUTTON_POSITIVE);
        // Recreating the activity discards the old instance, so the test shows the chosen list is
        // kept across recreation.
        screen.recreate();
        SuvaruKaagithamActivity s = screen.get();
        // A single image arrives as a file URI in getData() under the screen's request code and is
        // appended after Sea's existing line "y".
        s.onActivityResult(SuvaruKaagithamActivity.ENNODA_CODE_DAAWW, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(a)));
        assertEquals(List.of("y", a.getPath()), FileUtils.readLines(new File(dir, "Sea"), "utf-8"));

        android.support.v7.widget.RecyclerView lists = s.findViewById(R.id.rv);
        // Tile 1 is Beach; renaming it to "Sea", a name already in use, must leave folders.yog and
        // Beach's contents as they were.
        Host.tile(lists, 1).findViewById(R.id.r).performLongClick();
        s.findViewById(R.id.rename).performClick();
        ((android.widget.EditText) ShadowDialog.getLatestDialog().findViewById(R.id.paguthi_per)).setText("Sea");
        Host.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("Default", "Beach", "Sea"), FileUtils.readLines(new File(dir, "folders.yog"), "utf-8"));
        assertEquals(List.of("x"), FileUtils.readLines(new File(dir, "Beach"), "utf-8"));
    }
}
