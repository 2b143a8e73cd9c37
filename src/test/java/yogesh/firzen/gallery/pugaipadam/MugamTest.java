/*
 * Checks the mark drawn round a detected face. marked() builds a 200 by 200 black bitmap with one
 * face and passes it to IU.faceDetection, and each test probes pixels of the result. Values saved
 * through P under fd_des and fd_desc before the call pick the shape and colour.
 */
package yogesh.firzen.gallery.pugaipadam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.SparseArray;

import com.google.android.gms.vision.face.Face;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import yogesh.firzen.gallery.U.IU;
import yogesh.firzen.mukkiasevaigal.P;

import static org.junit.Assert.assertEquals;

/** Face marks: what the settings choose is what IU.faceDetection draws round each face. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MugamTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private Bitmap marked() {
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLACK);
        SparseArray<Face> faces = new SparseArray<>();
        // The face sits at (50, 50) with size 100, so its box spans 50 to 150 on both axes.
        faces.put(0, new Face(0, new PointF(50, 50), 100, 100));
        return IU.faceDetection(context, photo, faces);
    }

    @Test
    public void rectangleInTheDefaultColour() {
        Bitmap b = marked();
        // Rectangle outline: the corner (50, 50) and the bottom edge middle (100, 150) are
        // coloured, while the centre and a point outside stay black.
        assertEquals(Color.parseColor("#99ff00"), b.getPixel(50, 50));
        assertEquals(Color.parseColor("#99ff00"), b.getPixel(100, 150));
        assertEquals(Color.BLACK, b.getPixel(100, 100));
        assertEquals(Color.BLACK, b.getPixel(20, 20));
    }

    @Test
    public void ovalInTheChosenColour() {
        P.save(context, "fd_des", "oval");
        P.save(context, "fd_desc", Color.RED);
        Bitmap b = marked();
        // An oval misses the box corner at (51, 51) but touches the middles of the top and left
        // edges.
        assertEquals(Color.BLACK, b.getPixel(51, 51));
        assertEquals(Color.RED, b.getPixel(100, 50));
        assertEquals(Color.RED, b.getPixel(50, 100));
    }
}
