/*
 * Screen on/off receiver for versions before Android 6.0 that sets the static isSumma flag read by
 * NeramVanguthal's pass. When the screen goes off, the flag is cleared and a check is scheduled.
 * That check sets the flag when S.readUsage() is below 7 and then repeats itself. When the screen
 * comes on, the check is cancelled and the flag is cleared.
 */
package yogesh.firzen.gallery.U;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import yogesh.firzen.mukkiasevaigal.M;
import yogesh.firzen.mukkiasevaigal.S;

public class SummaVanguthal extends BroadcastReceiver {
    public static boolean ON = false, isSumma = false;
    private Handler handler = new Handler();

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            isSumma = S.readUsage() < 7f;
            // 45 * 1000 * 60 = 2,700,000 ms, so the check reruns every 45 minutes while the screen
            // stays off.
            handler.postDelayed(this, 45 * 1000 * 60);
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        M.L(M.Type.INFO,"screen", intent.getAction());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                isSumma = false;
                handler.postDelayed(runnable, 45 * 1000 * 60);
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                handler.removeCallbacks(runnable);
                isSumma = false;
            }
        }
    }
}
