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

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SuvaruKaagithamActivityTest {
    @Test
    public void picksAreStoredAsFilePaths() throws Exception {
        Host.allowStorage();
        Host.media();
        File a = Host.image("Pictures/a.jpg", 9000);
        SuvaruKaagithamActivity s = Robolectric.buildActivity(SuvaruKaagithamActivity.class).setup().get();
        s.findViewById(yogesh.firzen.gallery.R.id.addimg).performClick();
        AlertDialog which = (AlertDialog) ShadowDialog.getLatestDialog();
        which.getListView().performItemClick(null, 0, 0);
        Host.press(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult picker = shadowOf(s).getNextStartedActivityForResult();
        Cursor c = s.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, null, null, null);
        c.moveToFirst();
        Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getString(0));
        c.close();
        shadowOf(s).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(List.of(picked))));
        assertEquals(List.of(a.getPath()), FileUtils.readLines(new File(s.getExternalFilesDir(null), "Default"), "utf-8"));
    }
}
