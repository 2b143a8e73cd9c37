/*
 * Runs the app in one Robolectric test with native graphics. Each activity in the chain is built
 * and set up, then the main looper is driven for two seconds of its time. The activity it started,
 * if any, is taken next, for at most five hops. The last screen's visible texts are gathered by
 * walking its views recursively, and its drawing is saved as a PNG.
 */
package host;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's start: resolves the launcher activity from the manifest, starts it with the media
 * store stand-in registered, follows the activities it opens, then prints the screen it reached
 * with its texts and writes a picture of it to target/screen.png. The device's state comes from
 * system properties: -Dgallery.ready=true means the intro was finished earlier and storage
 * permission is granted; -Dgallery.storage=DIR copies DIR's files into external storage.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registered under the "media" authority, so the app's media queries reach
        // MediaProviderStandIn.
        Robolectric.setupContentProvider(MediaProviderStandIn.class, "media");
        if (System.getProperty("gallery.storage") != null)
            FileUtils.copyDirectory(new File(System.getProperty("gallery.storage")), Environment.getExternalStorageDirectory());
        if (Boolean.getBoolean("gallery.ready")) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // commit writes synchronously, so the flag is stored before the first activity reads
            // it.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("IntroFinished", true).commit();
        }
        // If there is no launcher activity this is null, the loop never runs, and screen stays
        // null.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        // Five hops cap a chain of activities that keep starting one another.
        for (int hops = 0; intent != null && hops < 5; hops++) {
            // setup drives the activity through create, start and resume, so it is laid out before
            // the looper runs.
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // 100 rounds of 20 ms give two seconds of looper time for delayed posts. The real
            // sleeps let other threads post their results back.
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(10);
            }
            // This is null when the activity started nothing, which ends the loop.
            intent = shadowOf(screen).getNextStartedActivity();
        }
        View root = screen.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        texts(root, texts);
        System.out.println("Screen: " + screen.getClass().getName() + "\nTexts:" + texts);
        // The size comes from setup's layout, and drawing real pixels needs the NATIVE graphics
        // mode.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The path is relative to the working directory.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    private static void texts(View v, StringBuilder out) {
        // Invisible and gone views are skipped together with their whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            out.append("\n  ").append(((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }
}
