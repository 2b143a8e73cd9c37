/*
 * Shows videos in a grid, either from one folder or the most recent videos across storage, with
 * sort menu items and a selection bar for delete, share and info. onCreate works out the folder
 * from the launching intent and starts ListAll. ListAll's onPreExecute builds the RecyclerView,
 * adapter, change receiver and bar buttons. Its doInBackground then queries MediaStore and sends
 * each row to the adapter through publishProgress; folders is the adapter's own list. Bar actions
 * read the adapter's selected map, or the whole folders list when select-all is on, and multiGo
 * ends selection.
 */
package yogesh.firzen.gallery.oodumpadam

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.provider.MediaStore
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import java.io.File
import java.io.IOException
import java.util.Collections
import java.util.LinkedList

import org.apache.commons.io.FileUtils
import org.apache.commons.io.FilenameUtils

import yogesh.firzen.gallery.R
import yogesh.firzen.gallery.U.T
import yogesh.firzen.mukkiasevaigal.M
import yogesh.firzen.mukkiasevaigal.S

/**
 * Implements OodumPadamMultiSelect so the adapter can call back into this screen when a long press
 * starts selection.
 */
class OodumPadamPaguthi : AppCompatActivity(), OodumPadamMultiSelect {
    /**
     * Every listed item in load order; the sort menu items reorder it in place, and the bar
     * actions treat it as the full set when select-all is on.
     */
    var folders = LinkedList<OodumPadamOdaThagaval>()
    internal var adapter: OPNiruvanar? = null
    /**
     * Holds either the kadaisi string, meaning recent mode, or a folder path; it is set in
     * onCreate before ListAll starts, and both onPreExecute and doInBackground compare it to
     * choose the mode.
     */
    var fold = ""
    private var recyclerView: RecyclerView? = null
    private var zoomscale = 0

    // Recreates the screen when another screen reports that the media changed
    private val Azhipu = object : BroadcastReceiver() {
        // Other actions, and a missing or false "maatram" extra, leave the screen as it is.
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "maatram iruku") {
                val changed = intent.getBooleanExtra("maatram", false)
                M.L("boo", changed)
                if (changed)
                    recreate()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_oodum_padam_paguthi)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // Unless the extra is the kadaisi string, it is a file path whose last segment is cut off,
        // e.g. "/sdcard/Movies/clip.mp4" becomes "/sdcard/Movies".
        var folder = intent.getStringExtra("oodumPadamPaguthi")
        if (folder != getString(R.string.kadaisi)) {
            val i = folder.lastIndexOf('/')
            folder = folder.substring(0, i)
        }
        fold = folder
        M.L(M.Type.VERBOSE, "oodumPadamPaguthi", "Which folder", fold)

        // The thread pool executor lets this load run alongside other AsyncTasks instead of
        // queuing behind them on the default serial executor.
        ListAll().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)

    }

    /**
     * Refreshes the shared screen size in S and rebuilds the grid with 2 columns in portrait and 4
     * otherwise, the same rule onPreExecute uses.
     */
    public override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val displayMetrics = resources.displayMetrics
        S.heightPixels = displayMetrics.heightPixels
        S.widthPixels = displayMetrics.widthPixels
        val lm: Int
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
            lm = 2
        else
            lm = 4
        if (adapter != null) {
            adapter!!.notifyDataSetChanged()
        }
        if (recyclerView != null)
            recyclerView!!.layoutManager = GridLayoutManager(this, lm)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_oodum_padam_paguthi, menu)
        // The sort options are inflated into the sort item's submenu, so menu_oodum_padam_paguthi
        // must give R.id.sort a submenu.
        menuInflater.inflate(R.menu.menu_aduku, menu.findItem(R.id.sort).subMenu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Each flag is passed to the sort before it flips, so the first tap on a sort item passes
     * false and the next passes true.
     */
    private var isPerThiripi = false
    private var isThedhiThiripi = false
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        // The arrow shows up when the flag has just become true, which is the value the next tap
        // on this item will pass.
        if (id == R.id.per) {
            // By file name, as the photos of a folder sort; every row here has the same folder.
            if (isPerThiripi) folders.sortByDescending { it.oodumPadamPer } else folders.sortBy { it.oodumPadamPer }
            isPerThiripi = !isPerThiripi
            adapter?.notifyDataSetChanged()
            if (isPerThiripi)
                item.setIcon(R.drawable.ic_arrow_upward_black_24dp)
            else
                item.setIcon(R.drawable.ic_arrow_downward_black_24dp)

        }
        if (id == R.id.thedi) {
            T.adukuThedhiVideo(folders, isThedhiThiripi)
            isThedhiThiripi = !isThedhiThiripi
            adapter?.notifyDataSetChanged()
            if (isThedhiThiripi)
                item.setIcon(R.drawable.ic_arrow_upward_black_24dp)
            else
                item.setIcon(R.drawable.ic_arrow_downward_black_24dp)
        }


        // Every id, including the ones handled above, also goes to the superclass.
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registerReceiver call in onPreExecute.
        unregisterReceiver(Azhipu)
    }

    override fun onMultiClickOodumPadam(position: Int) {

    }

    override fun onBackPressed() {

        // While the adapter is in selection mode, back leaves selection instead of closing the
        // screen.
        if (adapter?.multiSelect!!) multiGo()
        else super.onBackPressed()
    }

    /**
     * Ends selection mode by hiding the bar, turning off the adapter's multiSelect flag and having
     * the adapter drop its selection.
     */
    internal fun multiGo() {
        findViewById<View>(R.id.longclick_app_bar).visibility = View.GONE
        if (adapter != null) adapter!!.multiSelect = false
        if (adapter != null) adapter!!.dropMulti()
    }

    /**
     * Called by the adapter when selection begins, so the bar appears on the first long press.
     */
    override fun onMultiClickInitOodumPadam() {
        findViewById<View>(R.id.longclick_app_bar).visibility = View.VISIBLE

    }

    /**
     * Loads the videos for fold: setup on the UI thread first, then the MediaStore query off it,
     * with each row streamed back to the UI.
     */
    internal inner class ListAll : AsyncTask<Void, OodumPadamOdaThagaval, Void>() {

        override fun onProgressUpdate(vararg values: OodumPadamOdaThagaval) {
            // publishProgress sends one item per call, so the grid fills while the query is still
            // running.
            adapter?.addData(oodumPadamOdaThagaval = values[0])
        }

        override fun onPreExecute() {
            recyclerView = findViewById<RecyclerView>(R.id.rec)

            adapter = OPNiruvanar(this@OodumPadamPaguthi, false)

            adapter?.kadaisi = fold == getString(R.string.kadaisi)

            recyclerView?.adapter = adapter
            // folders is the adapter's own list from the start, filled on the main thread as rows
            // arrive, so sorting and select-all act on what the grid shows.
            folders = adapter!!.data
            adapter?.setOodumPadamMultiSelect(this@OodumPadamPaguthi)
            val orientation = resources.configuration.orientation
            val lm = if (orientation == Configuration.ORIENTATION_PORTRAIT) 2 else 4
            recyclerView?.layoutManager = GridLayoutManager(this@OodumPadamPaguthi, lm)

            val filter = IntentFilter("maatram iruku")
            // The receiver is registered here, before the query starts, and unregistered in
            // onDestroy.
            registerReceiver(Azhipu, filter)

            // Wires the bar buttons once, after the adapter exists, because their handlers read
            // its selection.
            onMultiClicker()


        }

        override fun doInBackground(vararg params: Void): Void? {

            if (fold == getString(R.string.kadaisi)) {
                // The title is posted to the main thread because doInBackground runs on a worker
                // thread.
                S.runInMainThread().post {
                    supportActionBar!!.title = fold
                }
                // Only the first 100 recent videos are listed
                var count = 0
                val includeData = "_data"

                val includeId = "_id"
                val listColumns = arrayOf(includeData, includeId)

                // Recent mode has no selection, so every external video is read, newest datetaken
                // first.
                val mediaCursor = contentResolver.query(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, listColumns,
                        null,
                        null,
                        "datetaken DESC")
                mediaCursor!!.moveToFirst()
                while (!mediaCursor.isAfterLast) {
                    val videoLocation = mediaCursor.getString(mediaCursor.getColumnIndex(includeData))
                    // count counts only existing non-empty files, so after 100 of them the loop keeps
                    // reading rows but adds nothing more.
                    if (File(videoLocation).length() > 0 && File(videoLocation).exists()) {
                        val video = OodumPadamOdaThagaval()
                        video.oodumPadamEdam = videoLocation
                        video.oodumPadamNeram = File(videoLocation).lastModified()
                        video.oodumPadamPer = FilenameUtils.getName(videoLocation)
                        // The parent folder's name comes from dropping "/name" from the path, e.g.
                        // "/sdcard/DCIM/Cam/a.mp4" gives "/sdcard/DCIM/Cam", then "Cam".
                        video.oodumPadamPaguthi = FilenameUtils.getName(videoLocation.replace("/" + FilenameUtils.getName(videoLocation), ""))
                        video.oodumPadamUllaMukkiyam =
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString() + "/" + mediaCursor.getLong(mediaCursor.getColumnIndex(includeId))
                        if (++count <= 100) {
                            publishProgress(video)
                        }
                    }

                    mediaCursor.moveToNext()
                }
                mediaCursor.close()
            } else {

                S.runInMainThread().post {
                    supportActionBar!!.title = FilenameUtils.getName(fold)
                }

                // Folder mode restricts the query to the MediaStore bucket T maps this folder path
                // to.
                val id = T.getBucketId(fold)
                M.L(M.Type.INFO, "From oodumPadamPaguthi", fold, id)

                val includeData = "_data"
                val includeId = "_id"
                val selection = "bucket_id = ?"
                val includeProperties = arrayOf(includeData, includeId)

                val mediaCursor = contentResolver.query(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, includeProperties,
                        selection,
                        arrayOf(id),
                        "datetaken DESC")
                mediaCursor!!.moveToFirst()
                while (!mediaCursor.isAfterLast) {
                    val videoLocation = mediaCursor.getString(mediaCursor.getColumnIndex(includeData))
                    // Unlike recent mode, only the length is checked here and there is no 100-item
                    // cap.
                    if (File(videoLocation).length() > 0) {


                        val video = OodumPadamOdaThagaval()

                        video.oodumPadamEdam = videoLocation
                        video.oodumPadamNeram = File(videoLocation).lastModified()
                        video.oodumPadamPer = FilenameUtils.getName(videoLocation)
                        // Here the full folder path is stored, while recent mode stores only the
                        // parent folder's name.
                        video.oodumPadamPaguthi = fold


                        video.oodumPadamUllaMukkiyam =
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString() + "/" + mediaCursor.getLong(mediaCursor.getColumnIndex(includeId))

                        publishProgress(video)
                    }

                    mediaCursor.moveToNext()
                }
                mediaCursor.close()

            }


            return null
        }
    }

    /**
     * Sets click and long-click handlers for the selection bar; it expects the bar's views to be
     * in the inflated layout.
     */
    private fun onMultiClicker() {
        val cancel = findViewById<ImageView>(R.id.cancel)
        val delete = findViewById<ImageView>(R.id.delete)
        val share = findViewById<ImageView>(R.id.share)
        val info = findViewById<ImageView>(R.id.info)
        cancel.setOnClickListener { multiGo() }

        findViewById<View>(R.id.selall).setOnClickListener { adapter?.selAll() }

        delete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {

                val verum: LinkedList<String>
                val pos: LinkedList<Int>
                // Without select-all, paths and adapter positions come from the adapter's selected
                // map; with it, they come from the whole folders list through T.
                if (!adapter!!.selectAll) {
                    verum = LinkedList(adapter?.getSelected()?.values)
                    pos = LinkedList(adapter?.getSelected()?.keys)
                    // Positions must be ascending for the shifted removal below to hit the right
                    // rows.
                    Collections.sort(pos)
                } else {
                    verum = T.oodumPadamEdamEdu(folders)
                    pos = T.verumEnnikai(folders.size)
                }

                if (verum.size == 0) {
                    M.T(this@OodumPadamPaguthi, "No files selected")
                } else {
                    val deleteDl = AlertDialog.Builder(this@OodumPadamPaguthi)
                            .setPositiveButton(R.string.yes) { dialog, which ->

                                for (i in 0 until verum.size) {
                                    // An IOException on one file skips the rest of that file's
                                    // steps but lets the loop go on to the next path.
                                    try {
                                        T.azhipuOfTheMedia(contentResolver, verum[i])
                                        FileUtils.forceDelete(File(verum[i]))

                                       // A matching file under kattaiviral in the app's external
                                       // files folder is removed as well; its name is the video
                                       // path with every "/" replaced by a fixed token, which
                                       // flattens the path into one file name.
                                       FileUtils.forceDelete(File(getExternalFilesDir(null),
                                               "/kattaiviral/" + verum[i].replace("/".toRegex(), ";!piri!;")))
                                    } catch (e: IOException) {
                                        e.printStackTrace()
                                    }

                                }

                                // Each earlier removal shifts the later positions down by one
                                for (i in 0 until pos.size) {
                                    // With positions 2, 5 and 7 selected, the removals are at 2,
                                    // then 5-1=4, then 7-2=5, each being the original row after
                                    // the earlier removals.
                                    adapter?.removeAt(pos[i] - i)
                                }

                                // Adapter rows are removed even for files that failed to delete,
                                // and selection then ends.
                                multiGo()

                            }

                            .setNegativeButton(R.string.no) { dialog, which -> }
                    // The dialog title is singular only when exactly one file is selected.
                    var title = "Are you sure, you want to delete these files ?"
                    if (verum.size == 1) {
                        title = "Are you sure, you want to delete this file ?"
                    }

                    deleteDl.setTitle(title)
                    deleteDl.show()

                }

            }
        })

        share.setOnClickListener {
            // Like delete, the paths come from the selection map or, with select-all, from every
            // item in folders.
            val verum = if (!adapter!!.selectAll) {
                LinkedList(adapter?.getSelected()?.values)
            } else {
                T.oodumPadamEdamEdu(folders)
            }
            if (verum.size == 0) {
                M.T(this@OodumPadamPaguthi, "No files selected")
            } else {
                if (verum.size == 1) {
                    // One file goes out with ACTION_SEND and a single stream extra; two or more go
                    // with ACTION_SEND_MULTIPLE and a Uri list.
                    val imageUri = Uri.fromFile(File(verum[0]))
                    val shareIntent = Intent()
                    shareIntent.action = Intent.ACTION_SEND
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri)
                    shareIntent.type = "video/*"
                    startActivity(Intent.createChooser(shareIntent, resources.getText(R.string.send_to)))
                } else {

                    val imageUris = ArrayList<Uri>()
                    for (i in verum.indices) {
                        val imageUri = Uri.fromFile(File(verum[i]))
                        imageUris.add(imageUri)
                    }

                    val shareIntent = Intent()
                    shareIntent.action = Intent.ACTION_SEND_MULTIPLE
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris)
                    shareIntent.type = "video/*"

                    startActivity(Intent.createChooser(shareIntent, "Share videos to.."))
                }
                // Selection ends as soon as the chooser is launched.
                multiGo()

            }
        }


        info.setOnClickListener {
            val verum = if (!adapter!!.selectAll) {
                LinkedList(adapter?.getSelected()?.values)
            } else {
                T.oodumPadamEdamEdu(folders)
            }
            if (verum.size == 0) {
                M.T(this@OodumPadamPaguthi, "No files selected")
            } else {
                val no = verum.size
                var totalSize = 0.0
                for (i in verum.indices) {
                    // Sizes are summed as a double and then formatted by S, e.g. three files of
                    // 1,000,000 bytes give 3,000,000 before formatting.
                    totalSize += FileUtils.sizeOf(File(verum[i])).toDouble()
                }
                val data = S.bytesInHumanFormat(totalSize)

                val builder = AlertDialog.Builder(this@OodumPadamPaguthi)
                val dialogView = View.inflate(this@OodumPadamPaguthi, R.layout.dialog_pugai_padam_paguthi_seithi, null)
                builder.setView(dialogView)
                builder.setPositiveButton("OK") { dialog, _ -> }
                // The dialog takes the action bar title, so it shows either the folder's name or
                // the kadaisi string.
                builder.setTitle(supportActionBar!!.title)
                val nof = dialogView.findViewById<TextView>(R.id.no_of_files)
                nof.text = "" + no
                val sof = dialogView.findViewById<TextView>(R.id.file_size)
                sof.text = data
                builder.show()
            }

        }


        // Long press shows the button's tag as a hint just below it
        findViewById<View>(R.id.info).setOnLongClickListener {
            // The hint is placed 1.5 button widths left of the button's x, with its top at the
            // button's bottom edge, e.g. x=300 and width=48 give a horizontal offset of 228.
            val location = it.x - 1.5f * it.width
            val y = it.y.toInt() + it.height

            M.T(this@OodumPadamPaguthi, it.tag, Gravity.TOP, location.toInt(), y)
            true
        }
        findViewById<View>(R.id.selall).setOnLongClickListener {
            val location = it.x - 1.5f * it.width
            val y = it.y.toInt() + it.height

            M.T(this@OodumPadamPaguthi, it.tag, Gravity.TOP, location.toInt(), y)
            true
        }
        findViewById<View>(R.id.delete).setOnLongClickListener {
            val location = it.x - 1.5f * it.width
            val y = it.y.toInt() + it.height
            M.T(this@OodumPadamPaguthi, it.tag, Gravity.TOP, location.toInt(), y)
            true
        }
        findViewById<View>(R.id.share).setOnLongClickListener {
            val location = it.x - 1.5f * it.width
            val y = it.y.toInt() + it.height
            M.T(this@OodumPadamPaguthi, it.tag, Gravity.TOP, location.toInt(), y)
            true
        }

        // Cancel's hint is anchored at the start edge with no horizontal offset, keeping only the
        // vertical placement the other hints use.
        findViewById<View>(R.id.cancel).setOnLongClickListener {
            val y = it.y.toInt() + it.height
            M.T(this@OodumPadamPaguthi, it.tag, Gravity.TOP or Gravity.START, 0, y)
            true
        }

    }
}
