package yogesh.firzen.gallery.U;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import yogesh.firzen.gallery.Host;
import yogesh.firzen.gallery.kuttipadam.KuttiPugaiPadamUrivaaki;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NeramVanguthalTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private int cached() {
        String[] names = T.getThumbNailDir(app).list();
        return names == null ? 0 : names.length;
    }

    private void receiveWhile(boolean screenOn, boolean idle) {
        PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        shadowOf(pm).setIsInteractive(screenOn);
        shadowOf(pm).setIsDeviceIdleMode(idle);
        app.sendBroadcast(new Intent(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED));
    }

    @Test
    public void queuesEveryUncachedPhotoWhenTheScreenIsOffAndTheDeviceIdle() throws Exception {
        Host.media();
        // Workers counted by an earlier test that ended before they reported would hold the cap.
        KuttiPugaiPadamUrivaaki.ennu = 0;
        for (int i = 0; i < 3; i++) Host.image("Pictures/p" + i + ".jpg", 1000 + i);
        receiveWhile(true, true);
        Host.frames(new android.view.View(app), 300);
        assertEquals(0, cached());
        receiveWhile(false, false);
        Host.frames(new android.view.View(app), 300);
        assertEquals(0, cached());
        // A pass still running from the broadcasts before holds the lock, so the broadcast
        // repeats until a pass has queued the photos.
        boolean[] queued = {false};
        Host.until(() -> {
            queued[0] |= cached() > 0 || KuttiPugaiPadamUrivaaki.ennu > 0 || !KuttiPugaiPadamUrivaaki.queue.isEmpty();
            if (!queued[0]) receiveWhile(false, true);
            return cached() == 3;
        });
        // After a full pass a newer photo is queued too.
        Host.image("Pictures/new.jpg", 5000);
        Host.until(() -> {
            receiveWhile(false, true);
            return cached() == 4;
        });
    }
}
