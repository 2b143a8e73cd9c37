/*
 * Receives broadcasts and, unless a pass is already running, starts a background pass over the
 * device's images, newest first. For each image that has no matching file under the kattaiviral
 * folder, the pass hands its path and orientation to KuttiPugaiPadamUrivaaki.ser. A pass does work
 * only while the screen is off. On Android 6.0 and later the device must also be idle, and on
 * older versions SummaVanguthal.isSumma must be set. Before 6.0, the receiver also registers or
 * unregisters the shared SummaVanguthal instance for screen events, following
 * SuvaruKaagithamSevaiVerai.ON.
 */
package yogesh.firzen.gallery.U;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;

import yogesh.firzen.gallery.kuttipadam.KuttiPugaiPadamThagaval;
import yogesh.firzen.gallery.kuttipadam.KuttiPugaiPadamUrivaaki;
import yogesh.firzen.gallery.suvarukaagithamsuthu.SuvaruKaagithamSevaiVerai;
import yogesh.firzen.mukkiasevaigal.M;
import yogesh.firzen.mukkiasevaigal.S;

public class NeramVanguthal extends BroadcastReceiver {
    /**
     * Static flags shared by every receiver instance: lock stops a second task starting while one
     * runs, and offset stores the rows to skip between runs.
     */
    private static boolean lock = false;
    private static int offset = 0;

    private static SummaVanguthal summaVanguthal = new SummaVanguthal();

    @Override
    public void onReceive(Context context, Intent intent) {
        M.L(M.Type.INFO,"NeramVanguthal", "Received");
        // lock is set in onPreExecute, which runs on this thread before executeOnExecutor returns.
        // A broadcast that arrives during a pass therefore sees it set and starts nothing.
        if (!lock)
            new kattaiviral(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (SuvaruKaagithamSevaiVerai.ON) {
                if (!SummaVanguthal.ON) {
                    IntentFilter screenStateFilter = new IntentFilter();
                    screenStateFilter.addAction(Intent.ACTION_SCREEN_ON);
                    screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
                    // Registered on the application context so the registration is not tied to
                    // this call's context. SummaVanguthal.ON stops a second registration of the
                    // same instance.
                    context.getApplicationContext().registerReceiver(summaVanguthal, screenStateFilter);
                    SummaVanguthal.ON = true;
                }
            } else if (SummaVanguthal.ON) {
                context.getApplicationContext().unregisterReceiver(summaVanguthal);
                SummaVanguthal.ON = false;
            }
        }
    }

    /**
     * Inner task that runs one pass. queued counts the images handed over in this pass and is
     * reset to zero at the end.
     */
    class kattaiviral extends AsyncTask<Void, Void, Void> {
        private Context context;
        private int queued = 0;

        kattaiviral(Context c) {
            context = c;
        }

        @Override
        protected void onPreExecute() {
            lock = true;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (!S.isScreenOn(context)) {
                // Above LOLLIPOP_MR1 means Android 6.0 or later, where device idle mode exists.
                // Older versions rely on SummaVanguthal's flag instead.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    if (S.isDeviceIdle(context))
                        doIT();
                } else if (SummaVanguthal.isSumma)
                    doIT();
            }
            return null;
        }

        private void doIT() {
            Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, "datetaken DESC");
            if (cursor != null) {
                // i counts skipped rows up to the offset of the run's start, so each run picks up
                // after the last one. Rows whose cache file already exists do not advance offset.
                for (int i = 0, skip = offset; cursor.moveToNext(); ) {
                    // Example: with offset 3 and rows A to F, rows A, B and C are passed over. If
                    // D already has its file and E does not, only E is handed over and offset
                    // becomes 4.
                    if (i >= skip) {
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        // Every slash in the image path is replaced by the marker, so the whole
                        // path becomes a single file name directly inside kattaiviral.
                        File f = new File(context.getExternalFilesDir(null), "/kattaiviral/" + path.replaceAll("/", ";!piri!;"));
                        if (!f.exists()) {
                            KuttiPugaiPadamThagaval k = new KuttiPugaiPadamThagaval();
                            k.edam = path;
                            k.suthu = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION));
                            KuttiPugaiPadamUrivaaki.ser(k, context);
                            offset++;
                            queued++;
                            // offset wraps back to zero once it reaches the row count, and each run
                            // handles at most 100 new images.
                            if (offset >= cursor.getCount()) offset = 0;
                            if (queued == 100) break;
                        }

                    } else i++;
                }
                cursor.close();
            }
        }

        @Override
        protected void onPostExecute(Void v) {
            // Clearing lock here lets the next broadcast start a new pass, which resumes from the
            // static offset.
            lock = false;
            M.L(M.Type.INFO, "Neram", "ithana processed", offset, queued);
            queued = 0;
        }
    }

}
