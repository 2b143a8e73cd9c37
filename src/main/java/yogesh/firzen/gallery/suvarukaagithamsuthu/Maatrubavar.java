/*
 * Runs Porumai.wallChange on the main looper. start posts the runnable after one interval, and
 * each run posts itself again, so changes go on until stop removes it.
 */
package yogesh.firzen.gallery.suvarukaagithamsuthu;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import yogesh.firzen.mukkiasevaigal.P;

/**
 * Changes the wallpaper every interval chosen in "change" (1, 5, 10, 30 minutes, 1, 6, 12 hours or
 * a day) until stopped; start reads the interval again.
 */
class Maatrubavar {
    /**
     * Indexed by the "change" setting, in minutes.
     */
    private static final int[] MINUTES = {1, 5, 10, 30, 60, 6 * 60, 12 * 60, 24 * 60};

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long interval;

    private final Runnable maatru = new Runnable() {
        @Override
        public void run() {
            Porumai.wallChange(context);
            handler.postDelayed(this, interval);
        }
    };

    Maatrubavar(Context context) {
        this.context = context;
    }

    void start() {
        int i = P.getInt(context, "change");
        // An index out of range uses the last entry, a day. For example, 2 gives 10 minutes, or
        // 600000 ms.
        interval = MINUTES[i >= 0 && i < MINUTES.length ? i : MINUTES.length - 1] * 60 * 1000L;
        // Removing the runnable first means calling start twice still leaves a single chain
        // pending.
        handler.removeCallbacks(maatru);
        handler.postDelayed(maatru, interval);
    }

    void stop() {
        handler.removeCallbacks(maatru);
    }
}
