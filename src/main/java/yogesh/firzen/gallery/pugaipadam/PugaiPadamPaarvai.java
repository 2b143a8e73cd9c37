/*
 * Full-screen image viewer. It builds a list of PugaiPadamOdaThagaval entries either from a
 * "passkitta" path list in the intent extras or from the folder of one opened file, and shows them
 * in a ViewPager with a horizontal thumbnail strip. Each page selection runs page(). page() fills
 * the neighbouring pages from per-image files under the app's external kattaiviral directory and
 * decodes the current image in a background sei task, which can also run face detection. Both
 * adapters are built from the folder field, and the crop, delete and notification flows change the
 * list and then notify the strip. On destroy, a broadcast carries the maatram flag, which records
 * whether anything was added or deleted.
 */
package yogesh.firzen.gallery.pugaipadam;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.AnimateGifMode;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import yogesh.firzen.gallery.R;
import yogesh.firzen.gallery.U.IU;
import yogesh.firzen.gallery.U.T;
import yogesh.firzen.gallery.U.V.ImageStripAdapter;
import yogesh.firzen.gallery.U.V.ImageStripItemClickListener;
import yogesh.firzen.gallery.U.V.TouchImageView;
import yogesh.firzen.gallery.kuttipadam.KuttiPugaiPadamThagaval;
import yogesh.firzen.gallery.kuttipadam.KuttiPugaiPadamUrivaaki;
import yogesh.firzen.mukkiasevaigal.M;
import yogesh.firzen.mukkiasevaigal.P;
import yogesh.firzen.mukkiasevaigal.S;

public class PugaiPadamPaarvai extends AppCompatActivity implements SuthiMudivu, ImageStripItemClickListener {

    /**
     * Assigned only in the loader's onPostExecute, so it stays null until the list is loaded;
     * onClick and the menu handlers dereference it directly.
     */
    ViewPager pager;
    /**
     * Filled on the background thread in onCreate and later reassigned from S.sortList, so a
     * reference taken before loading ends can point to the earlier list.
     */
    List<PugaiPadamOdaThagaval> folder = new LinkedList<>();
    PugaiPadamPaarvaiAda adapter;
    ImageStripAdapter imAdapter;
    LinearLayoutManager linearLayoutManager;
    /**
     * Assigned once in onCreate; page() and the delete handler read its orientation to choose
     * widthPixels or heightPixels for centring the strip.
     */
    Configuration newConfig;
    /**
     * Folder of the single opened file; it stays null when the list came from passkitta, which is
     * why the notification path falls back to the "fold" extra.
     */
    String fold;

    /**
     * Absolute path the crop screen is expected to produce; set before PugaiPadamSirusuAaki starts
     * and cleared in onRestart once that file exists and has been inserted.
     */
    private String fileToScan;
    /**
     * Collects deleted positions, each followed by the ;!piri!; separator, e.g. deleting positions
     * 3 then 1 gives "3;!piri!;1;!piri!;".
     */
    private String thooku = "";
    /**
     * -1 means no crop is pending; between the crop menu action and onRestart it holds the pager
     * index of the source image, and sirusu resets it.
     */
    private int cropPosition = -1;
    /**
     * Collects crop insert positions in the same separator format as thooku.
     */
    private String inaichiru = "";

    /**
     * Set true after a crop is inserted or a file is deleted, and reported in the onDestroy
     * broadcast.
     */
    private boolean maatram = false;
    /**
     * When true, onCreateOptionsMenu inflates the suvaru menu and skips setting the rotate icons.
     */
    boolean suvaru = false;
    /**
     * The latest sei task registers itself here in onPreExecute so ToolbarToggleListener can
     * switch the shown bitmap; it is null until page() first reaches a page whose view exists.
     */
    MugamKandupidi mugamKandupidi = null;

    /**
     * Sets up the full-screen window and the toolbar, then loads the list off the UI thread; all
     * view wiring waits for the loader's onPostExecute.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_pugai_padam_paarvai);
        System.gc();
        setSupportActionBar((Toolbar) findViewById(R.id.topAppBar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        newConfig = getResources().getConfiguration();

        // THREAD_POOL_EXECUTOR lets this loader run in parallel with other AsyncTasks such as the
        // sei decoders, instead of queuing on the default serial executor.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... mVoid) {

                // Decide whether to list the passed files or the folder of a single file
                Intent pugaiPadamPaarvaiIntent = getIntent();
                Uri fileUriFromFileManager;
                boolean added = false;

                /** Checking for a list of files **/
                if (getIntent().getExtras() != null) {
                    // Each path becomes one entry with both pugaiPadamEdam and pugaiPadamPaguthi
                    // set to the path; pugaiPadamThisai comes from an int extra keyed "position_"
                    // plus the path, -1 when absent.
                    List<String> passkitta = pugaiPadamPaarvaiIntent.getExtras().getStringArrayList("passkitta");
                    if (passkitta != null) {
                        for (String nathiParai : passkitta) {
                            PugaiPadamOdaThagaval pugaiPadamOdaThagaval = new PugaiPadamOdaThagaval();
                            pugaiPadamOdaThagaval.pugaiPadamEdam = nathiParai;
                            pugaiPadamOdaThagaval.pugaiPadamPaguthi = nathiParai;
                            pugaiPadamOdaThagaval.pugaiPadamNeram = new File(nathiParai).lastModified();
                            pugaiPadamOdaThagaval.pugaiPadamPer = FilenameUtils.getName(nathiParai);
                            pugaiPadamOdaThagaval.pugaiPadamThisai = getIntent().getExtras().getInt("position_" + nathiParai, -1);
                            folder.add(pugaiPadamOdaThagaval);
                            // added means at least one path was added; a missing or empty passkitta
                            // list leaves it false and falls through to the single-file branch.
                            added = true;
                        }
                    }
                }

                if (!added) {
                    /** Checking single-file **/
                    fileUriFromFileManager = pugaiPadamPaarvaiIntent.getData();

                    String fileNathiparai;

                    try {
                        // If S.getPathFromUri throws NullPointerException, the URI's own string is
                        // used as the path.
                        fileNathiparai = S.getPathFromUri(fileUriFromFileManager, PugaiPadamPaarvai.this);
                    } catch (NullPointerException e) {
                        fileNathiparai = fileUriFromFileManager.toString();
                    }
                    fold = FilenameUtils.getFullPath(fileNathiparai);
                    // Replaces folder with what S.putAllFoldersToFileList gathers for that file,
                    // ordered by S.sortList using a stored int preference and the pair_arisudi
                    // flag, which defaults to false.
                    folder = S.sortList(S.putAllFoldersToFileList(fileNathiparai), P.getInt(PugaiPadamPaarvai.this, "pair_vagai3921"), P.getBoolean(PugaiPadamPaarvai.this, "pair_arisudi", false));
                    // The viewer opens on the sent image among its folder's images.
                    getIntent().putExtra("position", T.pugaiPadamEdamEdu(folder).indexOf(new File(fileNathiparai).getAbsolutePath()));
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                // Runs on the UI thread after folder is ready; the ToolbarToggleListener is how
                // the adapter hides and shows the bars.
                adapter = new PugaiPadamPaarvaiAda(PugaiPadamPaarvai.this, folder, new ToolbarToggleListener(PugaiPadamPaarvai.this));
                pager = findViewById(R.id.pager);
                pager.setAdapter(adapter);
                pager.setPageTransformer(true, T.enthaEppekt(P.getInt(PugaiPadamPaarvai.this, "scroll_effect")));
                // Starting page comes from the "position" extra, 0 when absent.
                int position = getIntent().getIntExtra("position", 0);
                // A notifPaarvai intent rebuilds the list from fold (or the "fold" extra when fold
                // is null) joined with the first entry's file name, so folder must hold at least
                // one entry here.
                if (getIntent().getBooleanExtra("notifPaarvai", false)) {
                    if (fold == null)
                        fold = getIntent().getStringExtra("fold");
                    M.E("fold", fold);
                    // The new list replaces the contents of the one the pager adapter holds, so
                    // the pages, the strip and page() share it.
                    List<PugaiPadamOdaThagaval> all = S.sortList(S.putAllFoldersToFileList(fold + "/" + folder.get(0).pugaiPadamPer), P.getInt(PugaiPadamPaarvai.this, "pair_vagai3921"), P.getBoolean(PugaiPadamPaarvai.this, "pair_arisudi", false));
                    folder.clear();
                    folder.addAll(all);
                    adapter.notifyDataSetChanged();
                    position = getIntent().getIntExtra("position", 0);
                }

                /* Thumbnail strip */
                RecyclerView imList = findViewById(R.id.ImgList);
                imAdapter = new ImageStripAdapter(folder, PugaiPadamPaarvai.this, PugaiPadamPaarvai.this);
                linearLayoutManager = new LinearLayoutManager(PugaiPadamPaarvai.this, LinearLayoutManager.HORIZONTAL, false);
                imList.setLayoutManager(linearLayoutManager);
                imList.setAdapter(imAdapter);
                imAdapter.notifyDataSetChanged();
                /* Thumbnail strip */
                // The listener is added before the initial jump, so the start position reaches
                // adapter.currentItem and the strip.
                pager.addOnPageChangeListener(new PageChangeListener(PugaiPadamPaarvai.this));
                pager.setCurrentItem(position, false);
                // Offsets the target thumbnail toward mid-screen: half the width in portrait or
                // half the height in landscape, minus dpToPx(50); e.g. widthPixels 1080 and
                // dpToPx(50) of 150 give 390.
                if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
                    linearLayoutManager.scrollToPositionWithOffset(position, S.widthPixels / 2 - S.dpToPx(50));
                else
                    linearLayoutManager.scrollToPositionWithOffset(position, S.heightPixels / 2 - S.dpToPx(50));
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Broadcasts an intent with the literal action "maatram iruku" and a boolean extra, so a
     * receiver can tell whether files changed while viewing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        sendBroadcast(new Intent("maatram iruku").putExtra("maatram", maatram));
    }

    /**
     * Called by PageChangeListener after adapter.currentPos(position). It centres the strip on
     * adapter.currentItem and marks the selected thumbnail. It then fills the neighbouring pages
     * from kattaiviral files and starts a sei task to decode the current image.
     */
    final void page(final int position) {
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
            linearLayoutManager.scrollToPositionWithOffset(adapter.currentItem, S.widthPixels / 2 - S.dpToPx(50));
        else
            linearLayoutManager.scrollToPositionWithOffset(adapter.currentItem, S.heightPixels / 2 - S.dpToPx(50));
        imAdapter.currentSet(position);
        /*** Pre-Loading **/
        final ViewPager pager = findViewById(R.id.pager);
        // Page views are found by a tag equal to their position; a page that is not currently
        // created returns null and is skipped.
        final View v = pager.findViewWithTag(position);
        View p = pager.findViewWithTag(position - 1);
        View n = pager.findViewWithTag(position + 1);
        if (p != null) {
            final TouchImageView tp = p.findViewById(R.id.touchimgview);
            // The file name is the image path with every '/' replaced by ;!piri!;, e.g.
            // /sdcard/a.jpg becomes ;!piri!;sdcard;!piri!;a.jpg under kattaiviral in the app's
            // external files directory.
            File f = new File(getExternalFilesDir(null), "/kattaiviral/" + folder.get(position - 1).pugaiPadamEdam.replaceAll("/", ";!piri!;"));
            if (f.exists()) {
                Picasso.with(this).load(f).into(tp);
            } else {
                // If there is no such file but a sibling with the extension replaced by .ASHT
                // exists, the imgno drawable is shown; otherwise the page image is cleared.
                String d = FilenameUtils.removeExtension(f.getAbsolutePath()) + ".ASHT";
                f = new File(d);
                if (f.exists()) {
                    Bitmap b;
                    // Context.getDrawable(int) exists only from Lollipop on; older versions go
                    // through Resources.getDrawable.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        b = ((BitmapDrawable) getDrawable(R.drawable.imgno)).getBitmap();
                    } else {
                        b = ((BitmapDrawable) getResources().getDrawable(R.drawable.imgno)).getBitmap();
                    }
                    tp.setImageBitmap(b);
                } else {
                    tp.setImageBitmap(null);
                }
            }

        }
        // Same lookup for the next page, using folder index position + 1.
        if (n != null) {
            final TouchImageView np = n.findViewById(R.id.touchimgview);
            File f = new File(getExternalFilesDir(null), "/kattaiviral/" + folder.get(position + 1).pugaiPadamEdam.replaceAll("/", ";!piri!;"));
            if (f.exists()) {
                Picasso.with(this).load(f).into(np);
            } else {
                String d = FilenameUtils.removeExtension(f.getAbsolutePath()) + ".ASHT";
                f = new File(d);
                if (f.exists()) {
                    Bitmap b;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        b = ((BitmapDrawable) getDrawable(R.drawable.imgno)).getBitmap();
                    } else {
                        b = ((BitmapDrawable) getResources().getDrawable(R.drawable.imgno)).getBitmap();
                    }
                    np.setImageBitmap(b);
                } else {
                    np.setImageBitmap(null);
                }
            }
        }
        /*** Pre-Loading **/
        if (v != null) {
            final TouchImageView t = v.findViewById(R.id.touchimgview);
            t.setMaxZoom(10);


            // Decodes the current image off the UI thread. For a GIF it returns the path so Ion
            // can animate it. Otherwise it returns a two-slot array holding the decoded bitmap
            // and, when faces were found, the IU.faceDetection bitmap.
            class sei extends AsyncTask<Void, Void, Object> implements MugamKandupidi {
                int p;
                /**
                 * Read by kandupidi; both slots stay null until doInBackground has decoded a
                 * bitmap.
                 */
                Bitmap[] bits = new Bitmap[2];

                @Override
                protected void onPreExecute() {
                    // Registering here means only the newest task answers toolbar toggles; p
                    // snapshots the position because the user can page away before the task
                    // finishes.
                    setMugamKandupidi(this);
                    p = position;
                    // suthu shows the progress bar only while the bars are visible and only for
                    // the current item.
                    if (!adapter.isToolbarHidden)
                        suthu(p);
                }

                @Override
                protected Object doInBackground(Void... params) {

                    String edam = folder.get(p).pugaiPadamEdam;

                    // The extension check ignores case, so x.GIF is also returned as a path.
                    if (FilenameUtils.getExtension(edam).toLowerCase().equals("gif")) {
                        return edam;
                    } else {
                        // If decodeFile returns null, null is returned, and onPostExecute shows
                        // the thumbnail instead.
                        Bitmap b = BitmapFactory.decodeFile(edam);
                        Bitmap[] bitmaps = new Bitmap[2];

                        if (b != null) {

                            /** PNG and WEBP are re-encoded as JPEG before face detection **/
                            if ((folder.get(p).pugaiPadamEdam.toLowerCase().endsWith(".png")) || (folder.get(p).pugaiPadamEdam.toLowerCase().endsWith(".webp"))) {
                                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                // The JPEG round trip at quality 100 drops any alpha channel
                                // before the bitmap is used for display and detection.
                                b.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                                b = BitmapFactory.decodeByteArray(bos.toByteArray(), 0, bos.toByteArray().length);
                            }

                            bitmaps[0] = b;

                            // Detection runs only when the fd_ecb preference is true (default
                            // true) and the user is still on page p, so no detection work is done
                            // for pages already left.
                            if (P.getBoolean(PugaiPadamPaarvai.this, "fd_ecb", true) && adapter.currentItem == p) {
                                Frame frame = new Frame.Builder().setBitmap(b).build();
                                // Tracking is off because a single still frame is analysed; the
                                // detector is released right after detect.
                                FaceDetector faceDetector = new FaceDetector.Builder(PugaiPadamPaarvai.this)
                                        .setTrackingEnabled(false)
                                        .setLandmarkType(FaceDetector.ALL_LANDMARKS)
                                        .build();
                                SparseArray<Face> faces = faceDetector.detect(frame);
                                faceDetector.release();
                                // bitmaps[1] stays null when no face is found, and both display
                                // paths then fall back to bitmaps[0].
                                if (faces.size() > 0) {
                                    bitmaps[1] = IU.faceDetection(PugaiPadamPaarvai.this, b, faces);
                                }
                            }

                            bits = bitmaps;
                        }

                        return b != null ? bitmaps : null;
                    }
                }

                @Override
                protected void onPostExecute(Object bit) {


                    // Hides the progress bar, which suthirchu does only if p is still the current
                    // item.
                    if (!adapter.isToolbarHidden)
                        suthirchu(p);

                    // The decoded result is shown only while p is still current; otherwise the
                    // page gets the kattaiviral file for position, or imgno when only the .ASHT
                    // sibling exists.
                    if ((p == adapter.currentItem) && (bit != null)) {
                        if (bit instanceof String) {
                            String f = bit.toString();
                            Ion.with(t).animateGif(AnimateGifMode.ANIMATE).error(R.drawable.imgno).load(Uri.fromFile(new File(f)).toString());
                        } else {
                            Bitmap[] bitmaps = (Bitmap[]) bit;
                            // With the bars hidden the plain bitmap is shown; with the bars
                            // visible the face-detection bitmap is used when present.
                            if (adapter.isToolbarHidden) {
                                t.setImageBitmap(bitmaps[0]);
                            } else {
                                if (bitmaps[1] == null) {
                                    t.setImageBitmap(bitmaps[0]);
                                } else {
                                    t.setImageBitmap(bitmaps[1]);
                                }
                            }
                        }
                    } else {
                        File f = new File(getExternalFilesDir(null), "/kattaiviral/" + folder.get(position).pugaiPadamEdam.replaceAll("/", ";!piri!;"));
                        if (f.exists()) {
                            Picasso.with(PugaiPadamPaarvai.this).load(f).into(t);
                        } else {
                            String destF = FilenameUtils.removeExtension(f.getAbsolutePath()) + ".ASHT";
                            f = new File(destF);
                            if (f.exists()) {
                                Bitmap b;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    b = ((BitmapDrawable) getDrawable(R.drawable.imgno)).getBitmap();
                                } else {
                                    b = ((BitmapDrawable) getResources().getDrawable(R.drawable.imgno)).getBitmap();
                                }
                                t.setImageBitmap(b);
                            }
                        }
                    }
                }

                @Override
                public void kandupidi(boolean aamavailliya) {
                    // A GIF or an undecoded image has no bitmaps; what the page shows stays.
                    if (bits[0] == null) return;
                    if (aamavailliya) {
                        if (bits[1] == null) {
                            t.setImageBitmap(bits[0]);
                        } else {
                            t.setImageBitmap(bits[1]);
                        }

                    } else {
                        t.setImageBitmap(bits[0]);
                    }
                }
            }
            new sei().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void suthirchu(int position) {
        if (adapter.currentItem == position) {
            findViewById(R.id.progr).setVisibility(View.GONE);
        }
    }

    @Override
    public void suthu(int position) {
        if (adapter.currentItem == position) {
            findViewById(R.id.progr).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(int position) {
        pager.setCurrentItem(position);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (fileToScan != null) {
            M.L("cropping", "cropPos = " + cropPosition);
            File croppedFile = new File(fileToScan);
            if (croppedFile.exists()) {

                PugaiPadamOdaThagaval p = new PugaiPadamOdaThagaval();
                p.pugaiPadamEdam = fileToScan;
                p.pugaiPadamPaguthi = fold;
                p.pugaiPadamNeram = new File(fileToScan).lastModified();
                p.pugaiPadamPer = FilenameUtils.getName(fileToScan);
                // The crop goes right after its source and is shown.
                cropPosition++;
                adapter.addAt(cropPosition, p);
                imAdapter.notifyItemInserted(cropPosition);
                pager.setCurrentItem(cropPosition);
                // e.g. a crop at position 4 appends "4;!piri!;".
                inaichiru += String.valueOf(cropPosition) + ";!piri!;";
                sirusu(cropPosition);
                maatram = true;
                // The cropped file is added only once
                fileToScan = null;
            }
        }
    }

    /**
     * For a non-negative position with no kattaiviral file yet, passes that entry's position, path
     * and pugaiPadamThisai to KuttiPugaiPadamUrivaaki.ser. cropPosition is reset to -1 in every
     * case.
     */
    private void sirusu(int position) {
        if (position > -1) {
            File croppedFile = new File(getExternalFilesDir(null), "/kattaiviral/" + folder.get(position).pugaiPadamEdam.replaceAll("/", ";!piri!;"));
            if (!croppedFile.exists()) {
                KuttiPugaiPadamThagaval k = new KuttiPugaiPadamThagaval();
                k.nilamai = position;
                k.edam = folder.get(position).pugaiPadamEdam;
                k.suthu = folder.get(position).pugaiPadamThisai;
                KuttiPugaiPadamUrivaaki.ser(k, PugaiPadamPaarvai.this);
            }
        }
        cropPosition = -1;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        S.heightPixels = dm.heightPixels;
        S.widthPixels = dm.widthPixels;
        linearLayoutManager.scrollToPositionWithOffset(adapter.currentItem, S.widthPixels / 2 - S.dpToPx(50));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        if (suvaru) {
            getMenuInflater().inflate(R.menu.menu_pugai_padam_paarvai_suvaru, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_pugai_padam_paarvai, menu);
            menu.findItem(R.id.rotl).setIcon(R.drawable.ic_rotate_left_white_24dp);
            menu.findItem(R.id.rotr).setIcon(R.drawable.ic_rotate_right_white_24dp);

        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }
        if (id == R.id.crop) {
            // Picks the first free name base_cropped_N.ext in the same directory, e.g. with
            // IMG.jpg and IMG_cropped_0.jpg present, N becomes 1; an IOException stops the search
            // at the current N.
            cropPosition = pager.getCurrentItem();
            File f = new File(folder.get(cropPosition).pugaiPadamEdam);
            long time = f.lastModified();
            Uri filePath = Uri.fromFile(f);
            int in = 0;
            String file = FilenameUtils.removeExtension(f.getAbsolutePath());
            String ext = FilenameUtils.getExtension(f.getAbsolutePath());
            try {
                while (FileUtils.directoryContains(new File(f.getParent()), new File(file + "_cropped_" + in + "." + ext)))
                    in++;
            } catch (IOException e) {
                e.printStackTrace();
            }

            f = new File(file + "_cropped_" + in + "." + ext);
            f.setLastModified(time);
            // The crop screen receives only the source URI; onRestart later looks for this
            // computed path.
            fileToScan = f.getAbsolutePath();
            startActivity(new Intent(PugaiPadamPaarvai.this, PugaiPadamSirusuAaki.class)
                    .setData(filePath));
            return true;
        } else if (id == R.id.delete) {
            thookiduda();
            return true;
        }
        if (id == R.id.info) {
            seithiDiag();
        }
        if (id == R.id.edit) {
            // The editor receives the current image's path in the "pugaiPadamPaarvai" extra.
            startActivity(new Intent(this, PugaiPadamThogu.class).putExtra("pugaiPadamPaarvai", folder.get(pager.getCurrentItem()).pugaiPadamEdam));
        }
        if (id == R.id.share) {
            Intent i = new Intent(Intent.ACTION_SEND);
            Uri uri = Uri.fromFile(new File(folder.get(pager.getCurrentItem()).pugaiPadamEdam));
            i.setType("image/*");
            i.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(i, "Share via"));
        }
        if (id == R.id.rotl) {
            // Animates a 90-degree turn (toDegrees of PI/2) about the view centre for 250 ms. At
            // the end, the bitmap is replaced with IU.rotateImage of the current drawable's
            // bitmap. The view's rotation property is not changed.
            final TouchImageView im = pager.findViewWithTag(adapter.currentItem).findViewById(R.id.touchimgview);
            RotateAnimation animation = new RotateAnimation(im.getRotation(), (float) (im.getRotation() - Math.toDegrees(Math.PI / 2)), im.getWidth() / 2, im.getHeight() / 2);
            animation.setDuration(250);
            im.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    im.setImageBitmap(IU.rotateImage(((BitmapDrawable) im.getDrawable()).getBitmap(), IU.ROTATE_LEFT));
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        if (id == R.id.rotr) {
            // Mirror of the left rotation: the animation adds 90 degrees and the bitmap is turned
            // with IU.ROTATE_RIGHT.
            final TouchImageView im = pager.findViewWithTag(adapter.currentItem).findViewById(R.id.touchimgview);
            RotateAnimation animation = new RotateAnimation(im.getRotation(), (float) (im.getRotation() + Math.toDegrees(Math.PI / 2)), im.getWidth() / 2, im.getHeight() / 2);
            animation.setDuration(250);
            im.startAnimation(animation);

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    im.setImageBitmap(IU.rotateImage(((BitmapDrawable) im.getDrawable()).getBitmap(), IU.ROTATE_RIGHT));
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * After confirmation it force-deletes the image and then quietly its kattaiviral file, which
     * may be missing. An IOException on the image skips the list update and the maatram flag. The dialog is dismissed and the toast shown in
     * either case.
     */
    private void thookiduda() {
        AlertDialog.Builder d = new AlertDialog.Builder(this);
        d.setTitle(getString(R.string.thookidu) + "?");
        d.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int pos = pager.getCurrentItem();
                PugaiPadamOdaThagaval p = adapter.getItemAtPosition(pos);
                try {
                    FileUtils.forceDelete(new File(p.pugaiPadamEdam));
                    FileUtils.deleteQuietly(new File(getExternalFilesDir(null), "/kattaiviral/" + p.pugaiPadamEdam.replaceAll("/", ";!piri!;")));
                    thooku += String.valueOf(pos) + ";!piri!;";
                    adapter.deleteItemAtPosition(pos);
                    pager.invalidate();
                    imAdapter.notifyItemRemoved(pos);
                    // After removal the same index holds the following image, so the pager stays
                    // at pos and the strip is recentred there.
                    pager.setCurrentItem(pos);
                    if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
                        linearLayoutManager.scrollToPositionWithOffset(pos, S.widthPixels / 2 - S.dpToPx(50));
                    else
                        linearLayoutManager.scrollToPositionWithOffset(pos, S.heightPixels / 2 - S.dpToPx(50));
                    maatram = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
                M.T(PugaiPadamPaarvai.this, FilenameUtils.getName(p.pugaiPadamEdam) + " " + getString(R.string.thookiyachu));
            }
        });
        d.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        d.show();
    }

    /**
     * Fills the info dialog for adapter.currentItem with extension, name, size, the date from
     * pugaiPadamNeram, and pixel dimensions taken from a full decode of the file.
     */
    private void seithiDiag() {
        AlertDialog.Builder d = new AlertDialog.Builder(this);
        View seithi = View.inflate(this, R.layout.dialog_pugai_seithi, null);
        TextView typeText = seithi.findViewById(R.id.diag_pugai_seithi_maadri);
        TextView nameText = seithi.findViewById(R.id.diag_pugai_seithi_per);
        TextView sizeText = seithi.findViewById(R.id.diag_pugai_seithi_evolo);
        TextView dateText = seithi.findViewById(R.id.diag_pugai_seithi_thedi);
        TextView heightText = seithi.findViewById(R.id.diag_pugai_seithi_neelam);
        TextView widthText = seithi.findViewById(R.id.diag_pugai_seithi_agalam);
        TextView pixelsText = seithi.findViewById(R.id.diag_pugai_seithi_pix);
        d.setView(seithi);
        d.setTitle(R.string.menu_pugai_seithi);
        PugaiPadamOdaThagaval p = folder.get(adapter.currentItem);
        typeText.setText(FilenameUtils.getExtension(p.pugaiPadamEdam));
        nameText.setText(FilenameUtils.getName(p.pugaiPadamEdam));
        // Size in KB, switching to MB at 1024 KB, e.g. 2,621,440 bytes is 2560.00 KB and shows as
        // 2.50 MB.
        double siz = FileUtils.sizeOf(new File(p.pugaiPadamEdam)) / 1024.0;
        DecimalFormat df = new DecimalFormat("0.00");
        String size;
        if (siz >= 1024) {
            size = df.format(siz / 1024) + " MB";
        } else {
            size = df.format(siz) + " KB";
        }
        sizeText.setText(size);
        Date da = new Date(p.pugaiPadamNeram);
        dateText.setText(SimpleDateFormat.getDateTimeInstance().format(da));
        Bitmap b = BitmapFactory.decodeFile(p.pugaiPadamEdam);
        heightText.setText("" + b.getHeight());
        widthText.setText("" + b.getWidth());

        // e.g. 4000x3000 is 12000000 pixels, shown as 12.00 MP; 800x600 is 480000, shown as 480.00
        // KP; below 1000 the raw float is shown, such as 900.0.
        float pix = b.getHeight() * b.getWidth();
        String pi = pix + "";
        if (pix >= 1000000) {
            pix = pix / 1000000;
            pi = df.format(pix) + " MP";
        } else if (pix >= (1000)) {
            pix = pix / (1000);
            pi = df.format(pix) + " KP";
        }
        pixelsText.setText(pi);
        d.show();

    }

    /**
     * Called by each sei task in onPreExecute, so the last task started replaces the one before
     * it.
     */
    public void setMugamKandupidi(MugamKandupidi l) {
        this.mugamKandupidi = l;
    }

}
