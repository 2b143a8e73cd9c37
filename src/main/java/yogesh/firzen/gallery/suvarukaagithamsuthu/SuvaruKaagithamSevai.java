/*
 * Runs a wallpaper slideshow as a started foreground service. onCreate sets the static ON flag,
 * starts a shared Maatrubavar, registers two receivers and posts an ongoing notification whose
 * text comes from the saved "change" index. The br receiver rebuilds that notification with a
 * large icon taken from the current file and restarts the changer on "suvarumaatru". The change
 * receiver calls Porumai.wallChange when the notification is tapped, or on screen-on if "lock" is
 * set. onDestroy unregisters both receivers and stops the changer.
 */
package yogesh.firzen.gallery.suvarukaagithamsuthu;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;

import java.io.File;

import yogesh.firzen.gallery.R;
import yogesh.firzen.gallery.U.T;
import yogesh.firzen.mukkiasevaigal.P;
import yogesh.firzen.mukkiasevaigal.S;

public class SuvaruKaagithamSevai extends Service {

    /**
     * Set true in onCreate and false in onDestroy, so other code can check the service's state
     * without holding a reference to it.
     */
    public static boolean ON = false;
    /**
     * Replaced on every onCreate, restarted by br and stopped in onDestroy.
     */
    public static Maatrubavar changer;

    public SuvaruKaagithamSevai() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ON = true;
        changer = new Maatrubavar(getApplicationContext());
        changer.start();
        // Registered once per service, not per start command, so a second start does not make
        // each broadcast count twice.
        registerReceiver(br, new IntentFilter("suvarumaatru"));
        // One receiver is registered under two filters, and the single unregisterReceiver call in
        // onDestroy removes both.
        registerReceiver(change, new IntentFilter(Porumai.NOTIWALLCHANGE));
        registerReceiver(change, new IntentFilter(Intent.ACTION_SCREEN_ON));
        registerReceiver(br, new IntentFilter(Porumai.NOTIFICATIONBR1));
        // Maps the stored index to a label, for example 3 gives "30 minutes". An index outside 0
        // to 7 gives an empty label, so the text ends in "every ". If P.getInt throws, the label
        // stays "1 minute".
        int i;
        String interval = "1 minute";
        try {
            i = P.getInt(this, "change");
            switch (i) {
                case 0:
                    interval = "1 minute";
                    break;
                case 1:
                    interval = "5 minutes";
                    break;
                case 2:
                    interval = "10 minutes";
                    break;
                case 3:
                    interval = "30 minutes";
                    break;
                case 4:
                    interval = "1 hour";
                    break;
                case 5:
                    interval = "6 hours";
                    break;
                case 6:
                    interval = "12 hours";
                    break;
                case 7:
                    interval = "1 day";
                    break;
                default:
                    interval = "";
                    break;
            }
        } catch (Exception e) {

        }
        // Id 632014 is the same id that br passes to notify, so each refresh replaces this
        // foreground notification rather than adding another. Tapping it sends NOTIWALLCHANGE,
        // which the change receiver handles.
        startForeground(632014, new NotificationCompat.Builder(this)
                .setContentTitle("Wallpaper Slideshow").setContentText("Wallpaper will be changed every " + interval)
                .setSmallIcon(R.drawable.ic_suvaru_kaagitham_suthu)
                .setContentIntent(PendingIntent.getBroadcast(this, 632, new Intent(Porumai.NOTIWALLCHANGE), 0)).build());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Stores the new screen size in S, for example the swapped width and height after a
        // rotation.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        S.heightPixels = dm.heightPixels;
        S.widthPixels = dm.widthPixels;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ON = false;
        unregisterReceiver(br);
        unregisterReceiver(change);
        br = null;
        changer.stop();

    }

    private BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unlike onCreate, there is no try or default here, so an unknown index leaves the
            // label empty.
            int i = P.getInt(context, "change");
            String interval = "";
            switch (i) {
                case 0:
                    interval = "1 minute";
                    break;
                case 1:
                    interval = "5 minutes";
                    break;
                case 2:
                    interval = "10 minutes";
                    break;
                case 3:
                    interval = "30 minutes";
                    break;
                case 4:
                    interval = "1 hour";
                    break;
                case 5:
                    interval = "6 hours";
                    break;
                case 6:
                    interval = "12 hours";
                    break;
                case 7:
                    interval = "1 day";
                    break;
            }
            NotificationCompat.Builder noti = new NotificationCompat.Builder(SuvaruKaagithamSevai.this)
                    .setContentTitle("Wallpaper Slideshow").setContentText("Wallpaper will be changed every " + interval)
                    .setSmallIcon(R.drawable.ic_suvaru_kaagitham_suthu)
                    .setLargeIcon(
                            BitmapFactory.decodeFile(new File(T.getKattaiViralDir(context),
                                    Porumai.currentFile.replace("/", ";!piri!;")).getAbsolutePath()))
                    .setContentIntent(PendingIntent.getBroadcast(SuvaruKaagithamSevai.this, 632, new Intent(Porumai.NOTIWALLCHANGE), 0));
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.notify(632014, noti.build());
            // Only "suvarumaatru" restarts the changer, stopping it before starting it again.
            // NOTIFICATIONBR1 only refreshes the notification.
            if (intent.getAction().equals("suvarumaatru")) {
                changer.stop();
                changer.start();
            }
        }
    };

    private BroadcastReceiver change = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Screen-on changes the wallpaper only when the "lock" preference is true, while a
            // notification tap always changes it.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                boolean lock = P.getBoolean(context, "lock");
                if (lock)
                    Porumai.wallChange(context);
            } else if (intent.getAction().equals(Porumai.NOTIWALLCHANGE)) {
                Porumai.wallChange(context);
            }

        }
    };

}
