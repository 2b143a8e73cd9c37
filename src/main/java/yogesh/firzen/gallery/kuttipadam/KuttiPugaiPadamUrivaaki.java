/*
 * Builds cached photo and video thumbnails in the background. ser drops a job whose thumbnail
 * already exists under kattaiviral in the external files directory and puts the rest in the shared
 * static queues. It starts an AsyncTask on the thread pool while the running count for that kind
 * is below limit. Each worker polls one job and writes the thumbnail. In onPostExecute it lowers
 * its count, reports to the single registered listener or leaves a .ASHT marker file, and starts a
 * successor while jobs remain; a job finishing while no listener is set goes unreported.
 */
package yogesh.firzen.gallery.kuttipadam;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import yogesh.firzen.gallery.U.IU;
import yogesh.firzen.mukkiasevaigal.M;
import yogesh.firzen.mukkiasevaigal.S;

public class KuttiPugaiPadamUrivaaki {
    /**
     * At least 1, otherwise half the processor count rounded down: 8 processors give 4, 4 give 2,
     * and 2 or 3 give 1.
     */
    private static final int limit = Runtime.getRuntime().availableProcessors() / 2 > 1 ? Runtime.getRuntime().availableProcessors() / 2 : 1;
    /**
     * The running counters ennu and ennuV rise when a worker is started and fall in its
     * onPostExecute, so calls in quick succession see the workers already started.
     */
    public static boolean uruvaagituIruku = false;
    public static int ennu = 0, ennuV = 0;
    /**
     * ser adds on the calling thread and workers poll in doInBackground, so both queues take
     * concurrent calls.
     */
    public static LinkedBlockingQueue<KuttiPugaiPadamThagaval> queue = new LinkedBlockingQueue<>();
    public static LinkedBlockingQueue<KuttiOodumPadamThagaval> queueV = new LinkedBlockingQueue<>();
    /**
     * One listener per kind; each setter call replaces the previous one.
     */
    private static KuttiPadamThayaripu kuttiPadamThayaripu;
    private static KuttiOodumPadamThayaripu kuttiOodumPadamThayaripu;

    /**
     * Queues a photo job unless its thumbnail exists or S.isImage rejects the path. A worker
     * starts only while fewer than limit are counted; otherwise the job waits for a finishing
     * worker to start a successor.
     */
    public static void ser(KuttiPugaiPadamThagaval thagaval, Context context) {
        File isukuDir = new File(context.getExternalFilesDir(null), "/kattaiviral/");
        // The name is the whole source path with each "/" replaced by ";!piri!;", so /sdcard/a.jpg
        // becomes ;!piri!;sdcard;!piri!;a.jpg in one flat directory; PPNiruvanar builds the same
        // name to find it.
        File isukuFile = new File(isukuDir, thagaval.edam.replaceAll("/", ";!piri!;"));
        if (isukuFile.exists() || !S.isImage(thagaval.edam)) {
            //thumb vachiruku..
        } else {
            queue.add(thagaval);
            if (ennu < limit) {
                uruvaagu(context);
            }
        }
    }

    /**
     * Video counterpart, filtered by S.isVideo and counted in ennuV against the same limit.
     */
    public static void ser(KuttiOodumPadamThagaval thagaval, Context context) {
        File isukuDir = new File(context.getExternalFilesDir(null), "/kattaiviral/");
        File isukuFile = new File(isukuDir, thagaval.edam.replaceAll("/", ";!piri!;"));
        if (isukuFile.exists() || !S.isVideo(thagaval.edam)) {
            //thumb vachiruku..
        } else {
            queueV.add(thagaval);
            if (ennuV < limit) {
                uruvaaguV(context);
            }
        }
    }

    /**
     * Counted before it runs so the next ser call sees it; THREAD_POOL_EXECUTOR runs workers in
     * parallel rather than on AsyncTask's default serial executor.
     */
    public static void uruvaagu(Context context) {
        Uruvaaki ur = new Uruvaaki(context);
        ennu++;
        ur.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    public static void uruvaaguV(Context context) {
        UruvaakiOddum ur = new UruvaakiOddum(context);
        ennuV++;
        ur.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void setKuttiPadamThayaripu(KuttiPadamThayaripu interf) {
        kuttiPadamThayaripu = interf;
    }

    public static void setKuttiOodumPadamThayaripu(KuttiOodumPadamThayaripu interf) {
        kuttiOodumPadamThayaripu = interf;
    }

    private static class UruvaakiOddum extends AsyncTask<Context, Void, Boolean> {
        KuttiOodumPadamThagaval thagaval = new KuttiOodumPadamThagaval();
        Context context;

        public UruvaakiOddum(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            System.gc();
        }

        @Override
        protected Boolean doInBackground(Context... params) {
            // If another worker emptied the queue first, poll gives null, the NullPointerException
            // below is caught and the task reports failure.
            thagaval = queueV.poll();
            File isukuDir = new File(context.getExternalFilesDir(null), "/kattaiviral/");
            isukuDir.mkdir();
            try {
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(thagaval.edam, MediaStore.Images.Thumbnails.MINI_KIND);
                String paer = thagaval.edam.replaceAll("/", ";!piri!;");
                File isuku = new File(isukuDir, paer);
                // Set before the size is read, so when createVideoThumbnail returns null and
                // getHeight throws, edam already holds the thumbnail path used for the .ASHT
                // marker.
                thagaval.edam = isuku.getAbsolutePath();
                int h = bitmap.getHeight();
                int w = bitmap.getWidth();
                // Height is fixed at 150 and width keeps the aspect ratio: a 1920x1080 frame gives
                // ratio 1.777… and a 266x150 thumbnail after truncation.
                float ratio = (float) w / (float) h;
                int newwidth = (int) (ratio * 150), newheight = 150;
                byte[] thumb = IU.compressImage(bitmap, newwidth, newheight);
                FileUtils.writeByteArrayToFile(isuku, thumb);
                return true;
            } catch (IOException | NullPointerException e) {
                M.L("null aagum edam", 65);
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Lowered before the successor check below, so the successor's increment leaves the
            // count unchanged.
            ennuV--;
            if (success) {
                if (kuttiOodumPadamThayaripu != null) {
                    kuttiOodumPadamThayaripu.thayarichachu(thagaval.nilamai, thagaval.edam);
                }
            } else {
                // mark the failed file with an .ASHT marker
                try {
                    // removeExtension cuts after the last dot of the flat name, so ;!piri!;v.mp4
                    // gives ;!piri!;v.ASHT beside the thumbnails once edam holds the thumbnail
                    // path.
                    new File(FilenameUtils.removeExtension(thagaval.edam) + ".ASHT").createNewFile();
                } catch (IOException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
            // Each finishing worker replaces itself while jobs remain, so the queue drains even
            // after ser stopped starting workers at the limit.
            if (queueV.size() > 0) {
                uruvaaguV(context);
            }
        }
    }

    private static class Uruvaaki extends AsyncTask<Void, Void, Boolean> {
        KuttiPugaiPadamThagaval thagaval = new KuttiPugaiPadamThagaval();
        Context context;

        public Uruvaaki(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            System.gc();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            thagaval = queue.poll();
            File isukuDir = new File(context.getExternalFilesDir(null), "/kattaiviral/");
            isukuDir.mkdir();
            try {
                String moolam = thagaval.edam;
                String paer = thagaval.edam.replaceAll("/", ";!piri!;");
                File isuku = new File(isukuDir, paer);
                // edam names the thumbnail before the work starts, so a failure marks it there.
                thagaval.edam = isuku.getAbsolutePath();
                // Reads the source through moolam, the path saved before edam was overwritten.
                byte[] thumb = IU.compressImage(moolam, 100);
                FileUtils.writeByteArrayToFile(isuku, thumb);
                return true;
            } catch (IOException | NullPointerException e) {
                M.L("null aagum edam", 65);
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            ennu--;
            if (success) {
                if (kuttiPadamThayaripu != null) {
                    kuttiPadamThayaripu.thayarichachu(thagaval.nilamai, thagaval.edam);
                }
            } else {
                // mark the failed file with an .ASHT marker
                try {
                    new File(FilenameUtils.removeExtension(thagaval.edam) + ".ASHT").createNewFile();
                } catch (IOException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
            if (queue.size() > 0) {
                uruvaagu(context);
            }
        }
    }
}
