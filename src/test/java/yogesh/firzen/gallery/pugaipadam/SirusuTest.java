/*
 * Runs the crop activity both on its own and as a handler for the "com.android.camera.action.CROP"
 * action. On its own it cycles through ratio modes and saves the crop beside the source as a
 * numbered file. When another app asks, it honours aspect and output size extras and returns
 * either a FileProvider URI to a file under .temp/.crop or the bitmap itself. Each test uses one
 * 160x90 JPEG in Pictures/Trips.
 */
package yogesh.firzen.gallery.pugaipadam;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import yogesh.firzen.gallery.Host;
import yogesh.firzen.gallery.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SirusuTest {
    private File photo;

    @Before
    public void file() throws Exception {
        Host.allowStorage();
        Host.media();
        // A 160x90 image makes a square crop's side equal to the height, 90.
        photo = Host.image("Pictures/Trips/wide.jpg", 160, 90, 0xff3ca6bb, 9000);
    }

    @Test
    public void cyclesRatiosAndSavesTheSquareBesideTheSource() {
        PugaiPadamSirusuAaki a = Robolectric.buildActivity(PugaiPadamSirusuAaki.class, new Intent().setData(Uri.fromFile(photo))).setup().get();
        Button mode = a.findViewById(R.id.vidham);
        // Starts in FREE; one click moves to Square.
        assertEquals("FREE", mode.getText().toString());
        mode.performClick();
        assertEquals("Square", mode.getText().toString());
        a.findViewById(R.id.sei).performClick();
        // Saved beside the source as the base name plus "_cropped_0.jpg", so the source is kept.
        File crop = new File(photo.getParent(), "wide_cropped_0.jpg");
        Host.until(crop::exists);
        // Waits until the file decodes, not only until it exists, since it can appear before its
        // contents are written.
        Host.until(() -> BitmapFactory.decodeFile(crop.getPath()) != null);
        Bitmap b = BitmapFactory.decodeFile(crop.getPath());
        // Square on a 160x90 source gives the largest square, 90x90.
        assertEquals(90, b.getWidth());
        assertEquals(90, b.getHeight());
        // One click plus six more, seven in all, comes back to FREE; since one click did not, the
        // modes repeat every seven clicks.
        for (int i = 0; i < 6; i++) mode.performClick();
        assertEquals("FREE", mode.getText().toString());
    }

    @Test
    public void returnsTheCropToTheCallingApp() {
        Uri shared = FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "yogesh.firzen.gallery.provider", photo);
        Intent ask = new Intent("com.android.camera.action.CROP").setData(shared)
                .putExtra("aspectX", 4).putExtra("aspectY", 3).putExtra("outputX", 40).putExtra("outputY", 40);
        PugaiPadamSirusuAaki a = Robolectric.buildActivity(PugaiPadamSirusuAaki.class, ask).setup().get();
        a.findViewById(R.id.sei).performClick();
        Host.until(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Uri result = shadowOf(a).getResultIntent().getData();
        // The result is a URI from the app's provider, and its last segment names the file under
        // .temp/.crop in the app's external files folder.
        assertEquals("yogesh.firzen.gallery.provider", result.getAuthority());
        Bitmap b = BitmapFactory.decodeFile(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null),
                ".temp/.crop/" + result.getLastPathSegment()).getPath());
        assertEquals(40, b.getWidth());
        assertEquals(30, b.getHeight());
        // Cropping for another app leaves the source photo in place.
        assertTrue(photo.exists());
    }

    @Test
    public void returnsTheCroppedBitmapItselfWhenAskedForData() {
        Uri shared = FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "yogesh.firzen.gallery.provider", photo);
        // "return-data" set to true asks for the bitmap in the "data" extra instead of a file URI.
        Intent ask = new Intent("com.android.camera.action.CROP").setData(shared).putExtra("return-data", true)
                .putExtra("aspectX", 4).putExtra("aspectY", 3).putExtra("outputX", 40).putExtra("outputY", 40);
        PugaiPadamSirusuAaki a = Robolectric.buildActivity(PugaiPadamSirusuAaki.class, ask).setup().get();
        a.findViewById(R.id.sei).performClick();
        Host.until(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Bitmap b = shadowOf(a).getResultIntent().getParcelableExtra("data");
        // Same 4:3 fit as the file case: 40x30.
        assertEquals(40, b.getWidth());
        assertEquals(30, b.getHeight());
    }
}
