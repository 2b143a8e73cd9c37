/*
 * Shows a grid of images, either for one folder or for the most recent images on the device. The
 * images are read from MediaStore in a background task that hands each item to the PPNiruvanar
 * adapter as it is found. When loading ends, the adapter's data becomes `folders`, and the sort
 * menu and the select-all actions all work on that list. A long-press multi-select mode shows a
 * second app bar whose buttons can append the chosen paths to a named list file, delete the files,
 * share them, or report their count and total size. The column count depends on orientation and on
 * `zoomscale`, which pinch handling changes. A broadcast with action "maatram iruku" recreates the
 * activity.
 */
package yogesh.firzen.gallery.pugaipadam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.MenuItem;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import yogesh.firzen.gallery.R;
import yogesh.firzen.gallery.U.T;
import yogesh.firzen.mukkiasevaigal.M;
import yogesh.firzen.mukkiasevaigal.S;

/**
 * Implements PugaiPadamMultiSelect so the adapter can call back into the activity when
 * multi-select starts, through onMultiClickInitPugaiPadam, and the second app bar can be shown.
 */
public class PugaiPadamPaguthi extends AppCompatActivity implements PugaiPadamMultiSelect {

    /**
     * Replaced by adapter.getData() only in onPostExecute of the loading task, so until every row
     * has been read this is still the initial empty list that sorting and select-all would see.
     */
    private List<PugaiPadamOdaThagaval> folders = new LinkedList<>();
    private RecyclerView recyclerView;
    /**
     * One direction flag per sort key, passed to the sort and then flipped, so each tap on the
     * same key reverses the order used the time before.
     */
    private boolean isThedhiThiripi = false, isPerThiripi = false;
    /**
     * Created in onPreExecute of the loading task; every handler below assumes that has already
     * run.
     */
    private PPNiruvanar adapter;
    private ScaleGestureDetector scaleGestureDetector;
    /**
     * Zoom level with three values: 0 gives 2 columns in portrait or 4 in landscape, -1 gives 3 or
     * 6, and -2 gives 4 or 8. It changes only in Sirusaaki.onScaleEnd and is read again in
     * onConfigurationChanged.
     */
    private int zoomscale = 0;
    /**
     * Recreates the whole activity, which reloads the grid from MediaStore, but only when the
     * boolean extra "maatram" is true. A missing extra defaults to false and leaves the activity
     * as it is.
     */
    private BroadcastReceiver Azhipu = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("maatram iruku")) {
                boolean changed = intent.getBooleanExtra("maatram", false);
                M.L("boo", changed);
                if (changed)
                    PugaiPadamPaguthi.this.recreate();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pugai_padam_paguthi);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The extra holds either the text of R.string.kadaisi (recent mode) or a file path. For a
        // path, everything from the last '/' on is dropped, so "/sdcard/DCIM/Camera/a.jpg" becomes
        // "/sdcard/DCIM/Camera". The extra must be present, since equals is called on it.
        String folder = getIntent().getStringExtra("pugaiPadamPaguthi");
        String fold;
        if (!folder.equals(getString(R.string.kadaisi)))
            fold = folder.substring(0, folder.lastIndexOf('/'));
        else
            fold = folder;

        M.L(M.Type.VERBOSE, "PugaiPadamPaguthi", "Which folder", fold);

        scaleGestureDetector = new ScaleGestureDetector(this, new Sirusaaki());
        // onPreExecute runs on the UI thread and builds the views. doInBackground reads the cursor
        // on a pool thread. Each found item goes through publishProgress, so the grid fills row by
        // row while the query is still being read.
        new AsyncTask<Void, PugaiPadamOdaThagaval, Void>() {
            @Override
            protected void onPreExecute() {
                recyclerView = findViewById(R.id.rec);
                // The grid's touches, over the tiles too, reach the pinch detector.
                recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
                    @Override
                    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                        scaleGestureDetector.onTouchEvent(e);
                        return false;
                    }
                });

                // The kadaisi flag is true only in recent mode, so the adapter knows which of the
                // two sources it is showing.
                adapter = new PPNiruvanar(PugaiPadamPaguthi.this, false);
                adapter.kadaisi(fold.equals(getString(R.string.kadaisi)));
                recyclerView.setAdapter(adapter);
                adapter.setPugaiPadamMultiSelect(PugaiPadamPaguthi.this);
                // The starting column count matches zoomscale 0: 2 in portrait, 4 in landscape.
                int o;
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                    o = 2;
                else
                    o = 4;
                recyclerView.setLayoutManager(new GridLayoutManager(PugaiPadamPaguthi.this, o));
                // The receiver is registered when the load starts; onDestroy unregisters it.
                IntentFilter filter = new IntentFilter("maatram iruku");
                registerReceiver(Azhipu, filter);
                // Wires the multi-select bar buttons once, after the adapter exists, because their
                // handlers read adapter state.
                onMultiClicker();
            }

            @Override
            protected Void doInBackground(Void... params) {
                if (fold.equals(getString(R.string.kadaisi))) {
                    // doInBackground runs off the main thread, so the title change is posted to
                    // run on the main thread.
                    S.runInMainThread().post(new Runnable() {
                        @Override
                        public void run() {
                            PugaiPadamPaguthi.this.getSupportActionBar().setTitle(fold);
                        }
                    });
                    // Queries every external image with no selection, newest first by DATE_TAKEN.
                    // Only the DATA, ORIENTATION and _ID columns are requested.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION,
                                    MediaStore.Images.Media._ID}, null, null,
                            MediaStore.Images.Media.DATE_TAKEN + " DESC");

                    // On an empty cursor, isAfterLast is already true after moveToFirst, so the
                    // loop body never runs and nothing is published.
                    cursor.moveToFirst();
                    int index = 0;
                    while (!cursor.isAfterLast()) {
                        PugaiPadamOdaThagaval item;
                        String s = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        // A missing file also reports length 0, so rows whose file is gone or
                        // empty are skipped and do not count toward the cap below.
                        if (new File(s).length() > 0 && new File(s).exists()) {
                            item = new PugaiPadamOdaThagaval();
                            item.pugaiPadamEdam = s;
                            item.pugaiPadamNeram = new File(s).lastModified();
                            item.pugaiPadamPer = FilenameUtils.getName(s);
                            // The folder name is the last segment of the path once "/" plus the
                            // file name is removed. For example, "/sdcard/DCIM/Camera/a.jpg"
                            // becomes "/sdcard/DCIM/Camera" and then "Camera".
                            item.pugaiPadamPaguthi = FilenameUtils.getName(s.replace("/" + FilenameUtils.getName(s), ""));
                            // Builds the item's content URI string by appending the row's _ID to
                            // EXTERNAL_CONTENT_URI, for example ".../images/media/42".
                            item.pugaiPadamUllaMukkiyam = MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                            // index counts only kept files. After 100 the loop keeps walking the
                            // rest of the cursor but publishes nothing more.
                            index++;
                            // only the most recent 100 images are shown
                            if (index <= 100)
                                publishProgress(item);
                        }
                        cursor.moveToNext();
                    }
                    cursor.close();
                } else {
                    S.runInMainThread().post(new Runnable() {
                        @Override
                        public void run() {
                            PugaiPadamPaguthi.this.getSupportActionBar().setTitle(FilenameUtils.getName(fold));
                        }
                    });
                    // The value T.getBucketId returns for the folder path is matched against the
                    // BUCKET_ID column, so only that folder's images come back, newest first.
                    String imageBucketId = T.getBucketId(fold);
                    M.L(M.Type.INFO, "From PugaiPadamPaguthi", fold, imageBucketId);
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION,
                                    MediaStore.Images.Media._ID},
                            MediaStore.Images.Media.BUCKET_ID + " = ?", new String[]{imageBucketId}
                            , MediaStore.Images.Media.DATE_TAKEN + " DESC");

                    cursor.moveToFirst();
                    File file;
                    while (!cursor.isAfterLast()) {
                        PugaiPadamOdaThagaval item;
                        String s = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        file = new File(s);
                        // Only the length check is made here. A missing file has length 0, so it
                        // is skipped as well.
                        if (file.length() > 0) {
                            item = new PugaiPadamOdaThagaval();
                            item.pugaiPadamEdam = s;
                            item.pugaiPadamNeram = file.lastModified();
                            item.pugaiPadamPer = FilenameUtils.getName(s);
                            // In folder mode the item stores the full folder path, whereas recent
                            // mode stores only the last folder segment.
                            item.pugaiPadamPaguthi = fold;
                            item.pugaiPadamUllaMukkiyam = MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                            publishProgress(item);
                        }
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(PugaiPadamOdaThagaval... values) {
                // Runs on the UI thread once per published item, so the adapter receives items in
                // cursor order, newest first.
                adapter.addData(values[0]);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Points folders at the adapter's data, so the sort handlers and select-all act on
                // exactly the loaded items.
                folders = adapter.getData();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        S.heightPixels = dm.heightPixels;
        S.widthPixels = dm.widthPixels;
        int o;

        if (zoomscale == 0) {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
                o = 2;
            else
                o = 4;
        } else if (zoomscale == -1) {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
                o = 3;
            else
                o = 6;
        } else {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
                o = 4;
            else
                o = 8;
        }

        adapter.notifyDataSetChanged();
        recyclerView.setLayoutManager(new GridLayoutManager(this, o));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_pugai_padam_paguthi, menu);
        getMenuInflater().inflate(R.menu.menu_aduku, menu.findItem(R.id.sort).getSubMenu());
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The sort runs with the flag's current value and the flag is then flipped, so the first
        // tap passes false. The arrow icon points up when the flag is now true.
        if (id == R.id.per) {
            T.adukuPerEdam(folders, isPerThiripi);
            isPerThiripi = !isPerThiripi;
            adapter.notifyDataSetChanged();
            if (isPerThiripi)
                item.setIcon(R.drawable.ic_arrow_upward_black_24dp);
            else
                item.setIcon(R.drawable.ic_arrow_downward_black_24dp);
        }

        if (id == R.id.thedi) {
            T.adukuThedhi(folders, isThedhiThiripi);
            isThedhiThiripi = !isThedhiThiripi;
            adapter.notifyDataSetChanged();
            if (isThedhiThiripi)
                item.setIcon(R.drawable.ic_arrow_upward_black_24dp);
            else
                item.setIcon(R.drawable.ic_arrow_downward_black_24dp);
        }

        // Both ids are tested independently, and super is always called so other items, such as
        // home, still reach the framework.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver in the loading task's onPreExecute.
        unregisterReceiver(Azhipu);
    }

    @Override
    public void onMultiClickPugaiPadam(int position) {

    }


    @Override
    public void onBackPressed() {
        if (adapter.multiSelect)
            multiGo();
        else
            super.onBackPressed();
    }

    /**
     * Leaves multi-select mode: hides the second app bar, clears the adapter flag and calls
     * dropMulti. Cancel, Back and the end of every bar action all call it.
     */
    private void multiGo() {
        findViewById(R.id.longclick_app_bar).setVisibility(View.GONE);
        adapter.multiSelect = false;
        adapter.dropMulti();
    }

    @Override
    public void onMultiClickInitPugaiPadam() {
        findViewById(R.id.longclick_app_bar).setVisibility(View.VISIBLE);
    }

    /**
     * Attaches click handlers for cancel, select-all, list-add, delete, share and info, plus
     * long-press labels for those buttons. Each action reads its paths the same way: all paths
     * from folders when selectAll is set, otherwise the values of the adapter's selected map.
     */
    private void onMultiClicker() {
        ImageView cancel = findViewById(R.id.cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                multiGo();
            }
        });

        findViewById(R.id.selall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.selAll();
            }
        });

        ImageView wallpaper = findViewById(R.id.wallpaper);
        wallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without select-all, the paths come from the selected map's values. The delete
                // handler shows that this map is keyed by grid position.
                LinkedList<String> files;
                if (!adapter.selectAll)
                    files = new LinkedList<>(adapter.getSelected().values());
                else
                    files = T.pugaiPadamEdamEdu(folders);

                if (files.size() > 0) {
                    try {
                        // A one-element array lets the single-choice listener record the picked
                        // row, since captured locals must be final.
                        final int[] selectedIndex = new int[1];
                        // Reads the list names, one per line, from folders.yog in the app's
                        // external files directory. If that file cannot be read, the IOException
                        // is caught below and no dialog appears. This local shadows the folders
                        // field.
                        final List<String> folders = FileUtils.readLines(new File(getExternalFilesDir(null),
                                "folders.yog"));
                        // Row 0 is reserved for creating a new list, so real list names start at
                        // index 1.
                        folders.add(0, "Create a new Folder");
                        final LinkedList<String> list = files;
                        AlertDialog.Builder builder = new AlertDialog.Builder(PugaiPadamPaguthi.this, R.style.NammaDiaAlert)
                                .setTitle("Which Folder ?")
                                .setPositiveButton("Add", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // selectedIndex starts at 0 and the dialog opens with
                                        // nothing checked, so pressing Add without choosing a row
                                        // also takes the create-new branch.
                                        if (selectedIndex[0] != 0) {
                                            // The chosen name is used directly as a file name in
                                            // the external files directory, and each path is
                                            // appended to it as one line.
                                            final String folder = folders.get(selectedIndex[0]);
                                            new AsyncTask<Void, Void, Boolean>() {
                                                @Override
                                                protected void onPreExecute() {
                                                    multiGo();
                                                    M.T(PugaiPadamPaguthi.this, "Adding the selected images to " + folder);
                                                }

                                                @Override
                                                protected Boolean doInBackground(Void... params) {
                                                    try {
                                                        // An IOException stops the loop and the task returns
                                                        // null. Lines already appended stay in the file, and
                                                        // the failure message is shown.
                                                        for (int i = 0; i < list.size(); i++) {
                                                            FileUtils.writeStringToFile(new File(getExternalFilesDir(null),
                                                                    folder), list.get(i) + "\n", true);
                                                        }
                                                        return true;
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }
                                                    return null;
                                                }

                                                @Override
                                                protected void onPostExecute(Boolean result) {
                                                    // The null check comes first so the failure result
                                                    // is never unboxed.
                                                    if (result != null && result) {
                                                        M.T(PugaiPadamPaguthi.this, "Successfully added");
                                                    } else
                                                        M.T(PugaiPadamPaguthi.this, "One or more files couldn't be added");
                                                }
                                            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                        } else {
                                            dialog.dismiss();
                                            // The first dialog is dismissed before a second one
                                            // asks for the new list's name.
                                            final View view = View.inflate(PugaiPadamPaguthi.this, R.layout.dialog_suvaru_kaagitham_paguthi_ser, null);
                                            AlertDialog.Builder builder = new AlertDialog.Builder(PugaiPadamPaguthi.this, R.style.NammaDiaAlert)
                                                    .setTitle("Specify a folder name")
                                                    .setView(view)
                                                    .setPositiveButton("Done", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(final DialogInterface dialog, int which) {
                                                            final AppCompatEditText et = view.findViewById(R.id.paguthi_per);
                                                            new AsyncTask<Void, Void, Boolean>() {
                                                                private String st;

                                                                @Override
                                                                protected void onPreExecute() {
                                                                    // The name is read on the UI thread before the
                                                                    // background work starts.
                                                                    st = et.getText().toString();
                                                                    multiGo();
                                                                    dialog.dismiss();
                                                                    M.T(PugaiPadamPaguthi.this, "Adding the selected images to " + st);

                                                                }

                                                                @Override
                                                                protected Boolean doInBackground(Void... params) {
                                                                    try {
                                                                        // The new name is appended to folders.yog first so
                                                                        // it appears in the chooser next time. A name
                                                                        // already listed is appended again. The list file is
                                                                        // then created if needed and every path is appended
                                                                        // to it.
                                                                        FileUtils.writeStringToFile(new File(getExternalFilesDir(null),
                                                                                "folders.yog"), st + "\n", true);
                                                                        File f = new File(getExternalFilesDir(null), st);
                                                                        if (!f.exists())
                                                                            f.createNewFile();

                                                                        for (int i = 0; i < list.size(); i++) {
                                                                            FileUtils.writeStringToFile(f, list.get(i) + "\n",
                                                                                    true);
                                                                        }
                                                                        return true;
                                                                    } catch (IOException e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                    return null;
                                                                }

                                                                @Override
                                                                protected void onPostExecute(Boolean result) {
                                                                    if (result != null && result) {
                                                                        M.T(PugaiPadamPaguthi.this, "Successfully added");
                                                                    } else
                                                                        M.T(PugaiPadamPaguthi.this, "One or more files couldn't be added");
                                                                }
                                                            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                                        }
                                                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {

                                                        }
                                                    });
                                            builder.create().show();
                                        }
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .setSingleChoiceItems(folders.toArray(new CharSequence[folders.size()]), -1, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        selectedIndex[0] = which;
                                    }
                                });
                        builder.show();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else
                    M.T(PugaiPadamPaguthi.this, "No files selected");
            }
        });

        ImageView delete = findViewById(R.id.delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkedList<String> files;
                LinkedList<Integer> pos;
                // Without select-all, positions come from the selected map's keys and are sorted
                // ascending, which the removal loop below depends on. With select-all, the
                // positions come from T.verumEnnikai with the list size.
                if (!adapter.selectAll) {
                    files = new LinkedList<>(adapter.getSelected().values());
                    pos = new LinkedList<>(adapter.getSelected().keySet());
                    Collections.sort(pos);
                } else {
                    files = T.pugaiPadamEdamEdu(folders);
                    pos = T.verumEnnikai(folders.size());
                }

                if (files.size() == 0) {
                    M.T(PugaiPadamPaguthi.this, "No files selected");
                } else {
                    // Example of the ascending-position rule: positions [2, 5, 7] are removed at
                    // 2, then 4, then 5.
                    final LinkedList<Integer> positions = pos;
                    final LinkedList<String> list = files;
                    AlertDialog.Builder builder = new AlertDialog.Builder(PugaiPadamPaguthi.this)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // For each path: T.azhipuOfTheMedia is called with the content
                                    // resolver, the image file is deleted, then a companion file
                                    // under "/kattaiviral/" is deleted, named by the path with
                                    // every "/" replaced by a fixed separator string. An
                                    // IOException skips the remaining steps for that path only,
                                    // and the loop goes on to the next path.
                                    for (int i = 0; i < list.size(); i++) {
                                        try {
                                            T.azhipuOfTheMedia(getContentResolver(), list.get(i));
                                            FileUtils.forceDelete(new File(list.get(i)));
                                            FileUtils.forceDelete(new File(getExternalFilesDir(null),
                                                    "/kattaiviral/" + list.get(i).replaceAll("/", ";!piri!;")));
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // positions are sorted; each removal shifts the later ones down by one
                                    for (int i = 0; i < positions.size(); i++)
                                        adapter.removeAt(positions.get(i) - i);

                                    // Multi-select is left only after the files are deleted and
                                    // the grid rows are removed.
                                    multiGo();
                                }
                            }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                    // The title uses the singular wording when exactly one file is selected.
                    String title = "Are you sure, you want to delete these files ?";
                    if (files.size() == 1) {
                        title = "Are you sure, you want to delete this file ?";
                    }

                    builder.setTitle(title);
                    builder.show();
                }
            }
        });

        ImageView share = findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkedList<String> files;
                if (!adapter.selectAll)
                    files = new LinkedList<>(adapter.getSelected().values());
                else
                    files = T.pugaiPadamEdamEdu(folders);

                if (files.size() == 0) {
                    M.T(PugaiPadamPaguthi.this, "No files selected");
                } else {
                    // One file is sent with ACTION_SEND and a single stream URI. Several files use
                    // ACTION_SEND_MULTIPLE with an ArrayList of file URIs. Both grant read
                    // permission on the URIs to the receiver.
                    if (files.size() == 1) {
                        Uri uriToImage = Uri.fromFile(new File(files.get(0)));
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uriToImage);
                        shareIntent.setType("image/*");
                        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(Intent.createChooser(shareIntent, PugaiPadamPaguthi.this.getResources().getText(R.string.send_to)));
                    } else {
                        ArrayList<Uri> uris = new ArrayList<>();
                        for (String s :
                                files) {
                            uris.add(Uri.fromFile(new File(s)));
                        }

                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                        shareIntent.setType("image/*");
                        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(Intent.createChooser(shareIntent, "Share images to.."));
                    }

                    // Multi-select is left as soon as the chooser is started, whichever branch
                    // ran.
                    multiGo();
                }
            }
        });

        ImageView info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkedList<String> files;
                if (!adapter.selectAll)
                    files = new LinkedList<>(adapter.getSelected().values());
                else
                    files = T.pugaiPadamEdamEdu(folders);

                if (files.size() == 0) {
                    M.T(PugaiPadamPaguthi.this, "No files selected");
                } else {
                    // The sizes are summed into a double, which is then passed to
                    // S.bytesInHumanFormat for the text shown in the dialog.
                    int no = files.size();
                    double totalSize = 0;
                    for (int i = 0; i < files.size(); i++) {
                        totalSize = totalSize + FileUtils.sizeOf(new File(files.get(i)));
                    }
                    String data = S.bytesInHumanFormat(totalSize);
                    AlertDialog.Builder builder = new AlertDialog.Builder(PugaiPadamPaguthi.this);
                    View dialogView = View.inflate(PugaiPadamPaguthi.this, R.layout.dialog_pugai_padam_paguthi_seithi, null);
                    builder.setView(dialogView);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    // The dialog title repeats the action bar title, which is either the recent
                    // label or the folder's name.
                    builder.setTitle(getSupportActionBar().getTitle());
                    ((TextView) dialogView.findViewById(R.id.no_of_files)).setText("" + no);
                    ((TextView) dialogView.findViewById(R.id.file_size)).setText(data);
                    builder.show();
                }
            }
        });

        findViewById(R.id.info).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Places the button's tag text one and a half button widths left of the button and
                // just below it. For example, a view at x = 500 with width 48 gives x = 428.
                int x = (int) (v.getX() - v.getWidth() * 1.5f), y = (int) v.getY() + v.getHeight();
                M.T(PugaiPadamPaguthi.this, v.getTag(), Gravity.TOP, x, y);
                return true;
            }
        });

        findViewById(R.id.selall).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int x = (int) (v.getX() - v.getWidth() * 1.5f), y = (int) v.getY() + v.getHeight();
                M.T(PugaiPadamPaguthi.this, v.getTag(), Gravity.TOP, x, y);
                return true;
            }
        });

        findViewById(R.id.delete).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int x = (int) (v.getX() - v.getWidth() * 1.5f), y = (int) v.getY() + v.getHeight();
                M.T(PugaiPadamPaguthi.this, v.getTag(), Gravity.TOP, x, y);
                return true;
            }
        });

        findViewById(R.id.wallpaper).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int x = (int) (v.getX() - v.getWidth() * 1.5f), y = (int) v.getY() + v.getHeight();
                M.T(PugaiPadamPaguthi.this, v.getTag(), Gravity.TOP, x, y);
                return true;
            }
        });

        findViewById(R.id.share).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int x = (int) (v.getX() - v.getWidth() * 1.5f), y = (int) v.getY() + v.getHeight();
                M.T(PugaiPadamPaguthi.this, v.getTag(), Gravity.TOP, x, y);
                return true;
            }
        });

        findViewById(R.id.cancel).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The cancel button sits at the start of the bar, so its label is placed at x = 0,
                // anchored top-start.
                int x = 0, y = (int) v.getY() + v.getHeight();
                M.T(PugaiPadamPaguthi.this, v.getTag(), Gravity.TOP | Gravity.START, x, y);
                return true;
            }
        });
    }

    /**
     * Records the span in X and Y when a pinch begins and compares it with the span when the pinch
     * ends. onScale returns true so the detector keeps treating the gesture as one continuous
     * scale.
     */
    private class Sirusaaki extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private float startSpanX, startSpanY;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            startSpanX = detector.getCurrentSpanX();
            startSpanY = detector.getCurrentSpanY();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Both spans must shrink for a pinch-in and both must grow for a pinch-out. A mixed
            // direction changes nothing. The levels stop at -2 and 0, so extra pinches past either
            // end do nothing.
            if ((startSpanX > detector.getCurrentSpanX() && startSpanY > detector.getCurrentSpanY())) {
                // pinch in: show more columns
                if (zoomscale == 0) {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                        recyclerView.setLayoutManager(new GridLayoutManager(PugaiPadamPaguthi.this, 3));
                    else
                        recyclerView.setLayoutManager(new GridLayoutManager(PugaiPadamPaguthi.this, 6));
                    zoomscale = -1;
                } else if (zoomscale == -1) {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                        recyclerView.setLayoutManager(new GridLayoutManager(PugaiPadamPaguthi.this, 4));
                    else
                        recyclerView.setLayoutManager(new GridLayoutManager(PugaiPadamPaguthi.this, 8));
                    zoomscale = -2;
                }
            } else if (startSpanX < detector.getCurrentSpanX() && startSpanY < detector.getCurrentSpanY()) {
                // pinch out: show fewer columns
                if (zoomscale == -2) {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                        recyclerView.setLayoutManager(new GridLayoutManager(PugaiPadamPaguthi.this, 3));
                    else
                        recyclerView.setLayoutManager(new GridLayoutManager(PugaiPadamPaguthi.this, 6));
                    zoomscale = -1;
                } else if (zoomscale == -1) {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                        recyclerView.setLayoutManager(new GridLayoutManager(PugaiPadamPaguthi.this, 2));
                    else
                        recyclerView.setLayoutManager(new GridLayoutManager(PugaiPadamPaguthi.this, 4));
                    zoomscale = 0;
                }
            }
            // The adapter is told the zoom level after every pinch, even when the level did not
            // change.
            adapter.setZoomScale(zoomscale);
        }
    }
}
