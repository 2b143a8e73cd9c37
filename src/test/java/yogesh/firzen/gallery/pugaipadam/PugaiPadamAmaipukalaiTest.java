/*
 * Works the photo settings screen through its views and reads each result back through P under the
 * matching key. The face-marking switch, shape radios, scroll effect spinner and colour picker
 * write fd_ecb, fd_des, scroll_effect and fd_desc. The bars helper collects SeekBars from the
 * picker dialog so one channel can be set.
 */
package yogesh.firzen.gallery.pugaipadam;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatSpinner;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import yogesh.firzen.gallery.Host;
import yogesh.firzen.gallery.R;
import yogesh.firzen.mukkiasevaigal.P;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PugaiPadamAmaipukalaiTest {
    @Test
    public void savesFaceMarkingShapeColourAndScrollEffect() {
        PugaiPadamAmaipukalai a = Robolectric.buildActivity(PugaiPadamAmaipukalai.class).setup().get();
        AppCompatCheckBox on = a.findViewById(R.id.fd_ecb);
        assertTrue(on.isChecked());
        // Clicking the fd_e row flips the checkbox, and fd_ecb, read with true as its default, is
        // then false.
        a.findViewById(R.id.fd_e).performClick();
        assertFalse(P.getBoolean(a, "fd_ecb", true));

        AppCompatRadioButton oval = a.findViewById(R.id.r2);
        // Checking r2 saves oval and clears r1, so the two radios act as one group.
        oval.setChecked(true);
        assertEquals("oval", P.getString(a, "fd_des"));
        assertFalse(((AppCompatRadioButton) a.findViewById(R.id.r1)).isChecked());

        AppCompatSpinner scroll = a.findViewById(R.id.scroll);
        scroll.setSelection(2);
        // The spinner reports its choice later, so the test waits for the stored 2.
        Host.until(() -> P.getInt(a, "scroll_effect") == 2);

        a.findViewById(R.id.fd_desc).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        List<SeekBar> bars = new ArrayList<>();
        bars(picker.getWindow().getDecorView(), bars);
        // Bars are in tree order. Zeroing the second one is expected to give 0xff00ff00, which is
        // 0xff99ff00, the face default seen in MugamTest, with its 0x99 byte cleared.
        bars.get(1).setProgress(0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs pending main-thread work, so the saved value and the colr swatch are current before
        // they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0xff00ff00, P.getInt(a, "fd_desc"));
        assertEquals(0xff00ff00, ((ColorDrawable) a.findViewById(R.id.colr).getBackground()).getColor());
    }

    /**
     * Depth-first walk that adds every SeekBar under v, parents before children and children by
     * index.
     */
    private static void bars(View v, List<SeekBar> out) {
        if (v instanceof SeekBar) out.add((SeekBar) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) bars(((ViewGroup) v).getChildAt(i), out);
    }
}
