/*
 * Checks the wallpaper-changing service's timer, notification and controls against a Default list
 * holding a red image and then a blue one. Starting the service must set ON and post a foreground
 * notification stating a 1-minute interval. After that, the system wallpaper must follow the list
 * in file order as time passes on the main looper. Sending the notification's intent must change
 * the wallpaper at once. A "change" setting followed by the "suvarumaatru" broadcast must keep the
 * changes going. Destroying the service must clear ON and stop all further changes.
 */
package yogesh.firzen.gallery.suvarukaagithamsuthu;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

import yogesh.firzen.gallery.Host;
import yogesh.firzen.mukkiasevaigal.P;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics make bitmaps hold real pixels, so getPixel can tell red from blue.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SuvaruKaagithamSevaiTest {
    /**
     * Reads the centre pixel of the system wallpaper that Robolectric's WallpaperManager shadow
     * holds. Each test image is a single colour, so the centre shows that colour whatever scaling
     * the service used.
     */
    private int wallpaperColour() {
        Bitmap b = shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication())).getBitmap(WallpaperManager.FLAG_SYSTEM);
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    @Test
    public void setsTheListsImagesInTurnOnTheIntervalAndOnTheNotification() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File a = Host.image("Pictures/a.png", 20, 20, 0xffff0000, 1000), b = Host.image("Pictures/b.png", 20, 20, 0xff0000ff, 1000);
        File dir = app.getExternalFilesDir(null);
        FileUtils.writeStringToFile(new File(dir, "folders.yog"), "Default\n", "utf-8");
        FileUtils.writeStringToFile(new File(dir, "Default"), a.getPath() + "\n" + b.getPath() + "\n", "utf-8");
        // The second argument to startCommand is the start id, not the interval.
        ServiceController<SuvaruKaagithamSevai> service = Robolectric.buildService(SuvaruKaagithamSevai.class).create().startCommand(0, 1);
        assertTrue(SuvaruKaagithamSevai.ON);
        Notification running = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Wallpaper will be changed every 1 minute", shadowOf(running).getContentText().toString());

        // 61 s is one second past the first minute. Red now and blue 60 s later show that the list
        // is walked in file order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(0xffff0000, wallpaperColour());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(0xff0000ff, wallpaperColour());

        // Sending the notification's tap intent and idling changes the wallpaper without waiting
        // for the timer. From blue it goes to red, wrapping past the end of the list.
        running.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0xffff0000, wallpaperColour());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(632014));

        // The setting is saved before the broadcast so it is in place when the broadcast is
        // handled. The colours are then read after 2 minutes and after 3 more.
        P.save(app, "change", 1);
        app.sendBroadcast(new Intent("suvarumaatru"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(0xffff0000, wallpaperColour());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertEquals(0xff0000ff, wallpaperColour());

        // After destroy, ON is false, and ten more minutes leave the wallpaper blue, so no timer
        // outlives the service.
        service.destroy();
        assertFalse(SuvaruKaagithamSevai.ON);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertEquals(0xff0000ff, wallpaperColour());
    }
}
