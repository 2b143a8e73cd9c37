/*
 * Checks the slideshow settings screen: each row writes its choice to the P preferences and sends
 * a "suvarumaatru" broadcast so a running slideshow can react. The service row turns the "service"
 * preference on and off and starts or stops SuvaruKaagithamSevai. A counting receiver, read before
 * and after each change, confirms that each change sends a new broadcast.
 */
package yogesh.firzen.gallery.suvarukaagithamsuthu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import yogesh.firzen.gallery.Host;
import yogesh.firzen.gallery.R;
import yogesh.firzen.mukkiasevaigal.P;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SuvaruKaagithamAmaipuKalaiTest {
    @Test
    public void rowsSaveTheirChoiceAndTellTheSlideshow() {
        SuvaruKaagithamAmaipuKalai s = Robolectric.buildActivity(SuvaruKaagithamAmaipuKalai.class).setup().get();
        AtomicInteger told = new AtomicInteger();
        // The receiver counts "suvarumaatru" broadcasts sent by the screen from here on.
        s.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told.incrementAndGet();
            }
        }, new IntentFilter("suvarumaatru"));
        // Host.frames runs with 200 before the first count is read, so the count starts after the
        // screen's own start-up work.
        Host.frames(s.getWindow().getDecorView(), 200);

        // Each step reads the count first and then waits for it to rise, so a broadcast from an
        // earlier step cannot satisfy a later check.
        int before = told.get();
        // Clicking the row, not the switch, must check the switch and save "random" as true.
        s.findViewById(R.id.randrip).performClick();
        assertTrue(((SwitchCompat) s.findViewById(R.id.randsw)).isChecked());
        assertTrue(P.getBoolean(s, "random"));
        Host.until(() -> told.get() > before);

        // Spinner position 4 must be stored as "change" = 4.
        int random = told.get();
        ((AppCompatSpinner) s.findViewById(R.id.cngspin)).setSelection(4);
        Host.until(() -> P.getInt(s, "change") == 4 && told.get() > random);

        // Mode 2 must be stored and must show the fit_bg background options while hiding the
        // fill_sc_bg ones.
        int change = told.get();
        ((AppCompatSpinner) s.findViewById(R.id.wallmodespin)).setSelection(2);
        Host.until(() -> P.getInt(s, "mode") == 2 && told.get() > change);
        assertEquals(View.VISIBLE, s.findViewById(R.id.fit_bg).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.fill_sc_bg).getVisibility());
    }

    @Test
    public void theServiceRowStartsAndStopsTheSlideshow() {
        // "live_than" is set to false before the screen opens.
        P.save(org.robolectric.RuntimeEnvironment.getApplication(), "live_than", false);
        SuvaruKaagithamAmaipuKalai s = Robolectric.buildActivity(SuvaruKaagithamAmaipuKalai.class).setup().get();
        // The first click turns the service on and starts the slideshow service; the second stops
        // it.
        s.findViewById(R.id.enarip).performClick();
        assertTrue(P.getBoolean(s, "service"));
        assertEquals(SuvaruKaagithamSevai.class.getName(), shadowOf(s).getNextStartedService().getComponent().getClassName());
        s.findViewById(R.id.enarip).performClick();
        assertEquals(SuvaruKaagithamSevai.class.getName(), shadowOf(s).getNextStoppedService().getComponent().getClassName());
    }
}
