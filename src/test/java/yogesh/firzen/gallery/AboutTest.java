/*
 * Starts the About screen under Robolectric and checks the text of the l3 view. It then clicks the
 * osp view and checks that the newest dialog is showing and that the dialog's own osp text view
 * holds the osp string resource.
 */
package yogesh.firzen.gallery;

import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    @Test
    public void showsVersionAndOpenSourceText() {
        About a = Robolectric.buildActivity(About.class).setup().get();
        assertEquals("1.0.2", ((TextView) a.findViewById(R.id.l3)).getText().toString());
        a.findViewById(R.id.osp).performClick();
        // The click builds and shows the dialog before returning, so the latest dialog is the one
        // it opened.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(a.getString(R.string.osp), ((TextView) d.findViewById(R.id.osp)).getText().toString());
    }
}
