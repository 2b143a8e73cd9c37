/*
 * Sets up process-wide state when the app starts: crash reporting, the context and app name handed
 * to S, a default handler for uncaught exceptions, a receiver for device idle changes on Android
 * 6.0 and later, and a folders file seeded with one line on first run.
 */
package yogesh.firzen.gallery;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

import yogesh.firzen.gallery.U.NeramVanguthal;
import yogesh.firzen.mukkiasevaigal.S;
import yogesh.firzen.mukkiasevaigal.Thapu;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        S.setDisp(this);
        S.setAppName("Gallery");
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handleUncaughtException(t, e);
            }
        });
        // The platform sends the idle mode change only to receivers registered at run time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            registerReceiver(new NeramVanguthal(), new IntentFilter(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED));
        try {
            // The file lives in the app-specific external directory and is written only when
            // absent, so an existing folder list is never changed here.
            File folders = new File(getExternalFilesDir(null), "folders.yog");
            if (!folders.exists())
                FileUtils.write(folders, "Default\n", true);
        }catch (IOException e){e.printStackTrace();}
    }
    /**
     * Starting an activity from an Application context needs FLAG_ACTIVITY_NEW_TASK. The process
     * then exits with status 1, so the crashed process does not keep running.
     */
    public void handleUncaughtException(Thread t, Throwable e){
        e.printStackTrace();
        startActivity(new Intent(getApplicationContext(), Thapu.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("thapu_email", "support@mail.example").putExtra("thapu_pass", "YOUR_MAIL_PASSWORD"));
        System.exit(1);
    }
}
