/*
 * Shows a grid of image folders, one tile per folder, with the camera entries and the most recent
 * photo pinned in front. onCreateView starts a single background load that streams tiles to the
 * adapter one by one; when it ends, `folders` becomes the adapter's own list, so later sorts and
 * removals on it change the grid directly. A pinch on the grid steps the column count through
 * three zoom levels. The multi-select bar deletes the images of the chosen folders, reports their
 * counts and total size, or appends their image paths to named list files in the app's external
 * files directory. `lock` keeps a second load and the sorts from running while a load is in
 * progress.
 */
package yogesh.firzen.gallery.pugaipadam

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.AsyncTask
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import java.io.File
import java.io.IOException
import java.nio.charset.Charset
import java.util.Arrays
import java.util.Collections
import java.util.LinkedList
import java.util.Stack

import org.apache.commons.io.FileUtils
import org.apache.commons.io.FilenameUtils

import yogesh.firzen.gallery.EllamMultiSelect
import yogesh.firzen.gallery.R
import yogesh.firzen.gallery.U.IU
import yogesh.firzen.gallery.U.T
import yogesh.firzen.mukkiasevaigal.M
import yogesh.firzen.mukkiasevaigal.S

/**
 * Passes itself to the adapter as its PugaiPadamMultiSelect, so a long press in the grid reaches
 * onMultiClickInitPugaiPadam, which shows the selection bar.
 */
class PugaiPadamFragment : Fragment(), PugaiPadamMultiSelect {
    /**
     * Stays null until the load's onPreExecute creates it; once it is set, getAll does nothing, so
     * a retained instance keeps its grid instead of loading again.
     */
    internal var adapter: PPNiruvanar? = null

    private var recyclerView: RecyclerView? = null

    /**
     * While loading, this is a separate list filled on the worker thread; onPostExecute then
     * replaces it with the adapter's data list, and from then on the two are one object.
     */
    internal var folders = LinkedList<PugaiPadamOdaThagaval>()
    private var fragmentView: View? = null
    /**
     * True from the load's onPreExecute until its onPostExecute; while it is set, getAll starts
     * nothing and both sort items are ignored.
     */
    private var lock: Boolean = false
    private var ellamMultiSelect: EllamMultiSelect? = null
    /**
     * Direction flag for the name sort, passed to the sort and then flipped, so each press
     * reverses the order of the previous one; isThedhiThiripi does the same for the date sort.
     */
    private var isPerThiripi = false
    private var isThedhiThiripi = false
    /**
     * Entries from T.getCameraLocation; the sorts pull them out and put them back at the head of
     * the list, in this order.
     */
    private var camera = LinkedList<PugaiPadamOdaThagaval>()

    private var scaleGestureDetector: ScaleGestureDetector? = null

    /**
     * Zoom level: 0 is 2 columns in portrait and 4 in landscape, -1 is 3 or 6, and -2 is 4 or 8;
     * the value is also handed to the adapter.
     */
    private var zoomscale: Int = 0

    /**
     * The tile placed right after the camera entries; it is null when there is no such photo or
     * after its tile is deleted.
     */
    private var most: PugaiPadamOdaThagaval? = null
    var active = false

    fun setOnEllamMultiSelect(multiSelect: EllamMultiSelect) {
        ellamMultiSelect = multiSelect
    }

    /**
     * Pinch listener for the grid: onScaleBegin records the starting spans, onScale passes the
     * live spans to the adapter, and onScaleEnd compares the final spans with the starting ones to
     * choose the next zoom level.
     */
    private inner class Sirusaaki : ScaleGestureDetector.SimpleOnScaleGestureListener() {

        private var startSpanX: Float = 0f
        private var startSpanY: Float = 0f

        override fun onScale(detector: ScaleGestureDetector): Boolean {

            adapter?.setZoomScale(detector.currentSpanX, detector.currentSpanY)



            return true
        }

        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {

            startSpanX = detector.currentSpanX
            startSpanY = detector.currentSpanY
            return true
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {

            // A pinch inward, with both spans smaller, moves from 0 to -1 to -2, adding columns;
            // at -2 nothing changes. For example, in portrait at level 0, one pinch gives 3
            // columns, a second gives 4, and a third stays at 4.
            if (startSpanX > detector.currentSpanX && startSpanY > detector.currentSpanY) {
                if (zoomscale == 0) {
                    if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        recyclerView?.layoutManager = GridLayoutManager(context, 3)
                    } else {
                        recyclerView?.layoutManager = GridLayoutManager(context, 6)
                    }

                    zoomscale = -1
                } else if (zoomscale == -1) {
                    if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        recyclerView?.layoutManager = GridLayoutManager(context, 4)
                    } else {
                        recyclerView?.layoutManager = GridLayoutManager(context, 8)
                    }
                    zoomscale = -2
                }

            } else if (startSpanX < detector.currentSpanX && startSpanY < detector.currentSpanY) {
                if (zoomscale == -2) {
                    if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        recyclerView?.layoutManager = GridLayoutManager(context, 3)
                    } else {
                        recyclerView?.layoutManager = GridLayoutManager(context, 6)
                    }
                    zoomscale = -1
                } else if (zoomscale == -1) {
                    if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        recyclerView?.layoutManager = GridLayoutManager(context, 2)
                    } else {
                        recyclerView?.layoutManager = GridLayoutManager(context, 4)
                    }
                    zoomscale = 0
                }

            }

            // Runs after every pinch, so the adapter gets the level even when it did not change.
            adapter?.setZoomScale(zoomscale)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflated once here, with no parent, and returned by every onCreateView; with
        // retainInstance the same view and its grid are handed to each new activity.
        fragmentView = View.inflate(context, R.layout.fragment_pugai_padam, null)

        scaleGestureDetector = ScaleGestureDetector(context, Sirusaaki())

        setHasOptionsMenu(true)
        // Keeps adapter, folders, lock and the zoom level across configuration changes, so the
        // load in getAll is not repeated.
        retainInstance = true

        val intentFilter = IntentFilter()

        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED)
        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED)
        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        // Registered on the application in onCreate and unregistered in onDestroy, so the
        // receiver lives as long as the retained fragment instance, whatever activity holds it.
        activity!!.applicationContext.registerReceiver(pugaiPadamPudusuVaruthal, intentFilter)
    }

    /**
     * Pairs with the registration in onCreate; for a retained fragment this runs only when it is
     * really destroyed, not on rotation.
     */
    override fun onDestroy() {
        super.onDestroy()
        activity!!.applicationContext.unregisterReceiver(pugaiPadamPudusuVaruthal)
    }


    /**
     * Listeners are set on every call, but getAll loads only the first time, while no adapter
     * exists.
     */
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        multiClicker()
        getAll()

        return fragmentView
    }

    override fun onAttachFragment(childFragment: Fragment?) {
        super.onAttachFragment(childFragment)
    }

    /**
     * The layout goes back to 2 or 4 columns, the level-0 count; the value of zoomscale is left as
     * it was.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)

        val dm = resources.displayMetrics

        // Copies the new display size into S's fields before the adapter is refreshed.
        S.heightPixels = dm.heightPixels
        S.widthPixels = dm.widthPixels

        val o = if (newConfig?.orientation == Configuration.ORIENTATION_PORTRAIT) 2 else 4

        adapter?.notifyDataSetChanged()
        recyclerView?.layoutManager = GridLayoutManager(context, o)

    }

    /**
     * Receives the three media-scanner actions registered in onCreate; it hands each action to
     * M.L, and for a finished scan also the intent's data, and changes no list.
     */
    private val pugaiPadamPudusuVaruthal = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {

            val action = intent?.action
            M.L("From PugaiPadamFragment Pudusu", action)

            if (action == Intent.ACTION_MEDIA_SCANNER_FINISHED) {
                M.L("From PugaiPadamFragment Pudusu", action, intent?.data)
            }

        }

    }

    override fun onMultiClickPugaiPadam(position: Int) {

    }

    /**
     * Shows the selection bar and tells the host listener, if one is set, that photo selection has
     * started.
     */
    override fun onMultiClickInitPugaiPadam() {
        val view = findViewById(R.id.longclick_app_bar)
        view?.visibility = View.VISIBLE
        if (ellamMultiSelect != null) {
            ellamMultiSelect?.onMultiSelectInit(EllamMultiSelect.PHOTOS)
        }
    }

    /**
     * Searches only inside fragmentView, so it returns null before onCreate has inflated it.
     */
    private fun findViewById(id: Int): View? {
        return fragmentView?.findViewById(id)
    }


    /**
     * Builds the grid and fills it in one pass; the task below is created every time but executed
     * only while there is no adapter and no load running.
     */
    private fun getAll() {

        if (adapter == null) {
            val load = object : AsyncTask<Void, PugaiPadamOdaThagaval, Void>() {

                override fun onPreExecute() {
                    lock = true
                    // The grid, its adapter and its layout are set up here on the main thread,
                    // before any background work.
                    recyclerView = findViewById(R.id.recyc) as RecyclerView
                    // The grid's touches, over the tiles too, reach the pinch detector.
                    recyclerView?.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
                        // Returning false keeps scrolling and tile clicks working; the detector
                        // only watches the events.
                        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                            scaleGestureDetector?.onTouchEvent(e)
                            return false
                        }
                    })
                    adapter = PPNiruvanar(context, true)
                    adapter?.setPugaiPadamMultiSelect(this@PugaiPadamFragment)
                    recyclerView?.adapter = adapter

                    // The starting count matches zoom level 0, the initial value of zoomscale.
                    val o = if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) 2 else 4
                    recyclerView?.layoutManager = GridLayoutManager(context, o)

                }

                override fun doInBackground(vararg params: Void): Void? {

                    IU.pugaiPadamEnnikai = T.getPugaiPadamEnnikai(activity)

                    // Runs on the worker thread; each camera entry is published first, so those
                    // tiles lead the grid.
                    camera = T.getCameraLocation(context!!.contentResolver)

                    for (c in camera) {
                        publishProgress(c)
                    }

                    most = T.getMostRecentPhoto(context)

                    publishProgress(most)
                    // The camera entries and the most recent photo come first here too, before
                    // folder entries are appended one by one; the adapter's list is filled on the
                    // main thread and is not read here.
                    folders.addAll(camera)
                    if (most != null) folders.add(most!!)

                    // Folder paths already emitted; contains is a linear scan, so each row checks
                    // every folder seen so far.
                    val arr = Stack<String>()


                    // Asks for path, orientation and bucket id, leaves out paths containing
                    // /DCIM/Camera, and sorts newest first, so the first row seen for a folder is
                    // its newest image, which becomes the tile's cover.
                    val mCursor = context!!.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Files.FileColumns.DATA, MediaStore.Images.ImageColumns.ORIENTATION, MediaStore.Images.ImageColumns.BUCKET_ID), "_data NOT LIKE ?", arrayOf("%/DCIM/Camera%"), "datetaken DESC ")

                    mCursor!!.moveToFirst()

                    var a = false
                    var t = 0
                    while (!mCursor.isAfterLast) {

                        val s = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA))
                        val pic = File(s)
                        // A row whose file is missing is skipped before the folder is recorded, so
                        // a later, existing image from the same folder can still become its cover.
                        if (!pic.exists()) {
                            mCursor.moveToNext()
                            continue
                        }


                        if (!s.contains("/DCIM/Camera/")) {

                            val pp = PugaiPadamOdaThagaval()

                            // The folder path is the image path without its last "/name" part, so
                            // "/sdcard/Pictures/Trip/a.jpg" gives "/sdcard/Pictures/Trip".
                            pp.pugaiPadamPaguthi = s.replace("/" + FilenameUtils.getName(s), "")

                            // only the first image of each folder is kept
                            if (!arr.isEmpty()) {
                                if (arr.contains(pp.pugaiPadamPaguthi)) {
                                    mCursor.moveToNext()
                                    continue
                                }
                            }

                            arr.push(pp.pugaiPadamPaguthi)

                            val f = File(pp.pugaiPadamPaguthi)

                            pp.pugaiPadamEdam = s
                            // Orientation and time both come from the cover image; the time is the
                            // file's last-modified time, not the folder's.
                            pp.pugaiPadamThisai = mCursor.getInt(mCursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION))
                            pp.pugaiPadamNeram = File(s).lastModified()
                            pp.pugaiPadamPer = FilenameUtils.getName(s)

                            // Counts only the images directly inside the folder; subfolders are
                            // not entered.
                            val listFile = f.list { dir, filename -> S.isImage(File(dir, filename)) }

                            // File.list gives null for a folder that cannot be read; the count
                            // then keeps its default.
                            if(listFile!=null)
                                pp.paguthiyilIthanai = listFile.size

                            if (a || !s.contains("/DCIM/Camera/")) {
                                folders.add(pp)
                                t++
                                publishProgress(pp)
                            }

                        }
                        mCursor.moveToNext()
                    }

                    mCursor.close()

                    M.L(M.Type.VERBOSE, "intha", "total" + IU.pugaiPadamEnnikai)

                    return null
                }

                // Runs on the main thread in publish order; each call adds one tile.
                override fun onProgressUpdate(vararg values: PugaiPadamOdaThagaval) {
                    adapter?.addData(values[0])
                }

                override fun onPostExecute(aVoid: Void?) {

                    // From here folders is the adapter's data list, so the sorts below reorder the
                    // grid itself, and adapter.removeAt shrinks folders too.
                    folders = adapter?.data!!
                    lock = false
                }
            }
            // While a load is running, this new task is dropped without being executed.
            if (!lock) {
                load.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }
        }

    }

    /**
     * The sort options in menu_aduku are placed into the submenu of the sort item in menu_main.
     */
    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.menu_main, menu)

        if (inflater != null) {
            val item = menu?.findItem(R.id.sort)

            val subMenu = item?.subMenu

            inflater.inflate(R.menu.menu_aduku, subMenu)
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        val id = item.itemId
        // Sorting waits for the load to end, when folders is the list the grid shows.
        if (id == R.id.per && !lock) {

            // After the sort, the pinned tiles go back to the front. For example, with camera c1,
            // c2, most m and folders A and B, a sort might give B, m, c2, A, c1; removing them
            // leaves B, A; camera then gives c1, c2, B, A; and m goes in at index 2, giving c1,
            // c2, m, B, A.
            T.adukuPer(folders, isPerThiripi)
            isPerThiripi = !isPerThiripi
            folders.removeAll(camera)

            folders.remove(most)

            folders.addAll(0, camera)

            // most goes right after the camera entries, when there is a photo at all.
            if (most != null) folders.add(camera.size, most!!)

            // The whole grid is redrawn, because any number of positions may have moved.
            adapter?.notifyDataSetChanged()

            // The icon follows the flag as it now stands, which is the direction the next press
            // will pass to the sort.
            if (isPerThiripi)
                item.setIcon(R.drawable.ic_arrow_upward_black_24dp)
            else
                item.setIcon(R.drawable.ic_arrow_downward_black_24dp)


        }
        if (id == R.id.thedi && !lock) {
            // Date sort, restored to the same pinned order as the name sort above.
            T.adukuThedhi(folders, isThedhiThiripi)
            isThedhiThiripi = !isThedhiThiripi
            folders.removeAll(camera)

            folders.remove(most)

            folders.addAll(0, camera)

            if (most != null) folders.add(camera.size, most!!)

            adapter?.notifyDataSetChanged()

            if (isThedhiThiripi)
                item.setIcon(R.drawable.ic_arrow_upward_black_24dp)
            else
                item.setIcon(R.drawable.ic_arrow_downward_black_24dp)

        }

        // Opens the settings screen, then still falls through to the default handling.
        if (id == R.id.action_settings) {

            startActivity(Intent(context, PugaiPadamAmaipukalai::class.java))
        }

        return super.onOptionsItemSelected(item)
    }


    /**
     * Leaves selection mode: hides the bar, turns off the adapter's multi-select, clears its
     * selection and tells the host. Cancel, delete and both list-adding tasks call it.
     */
    fun multiGo() {

        val view = findViewById(R.id.longclick_app_bar)

        view?.visibility = View.GONE
        adapter?.multiSelect = false
        adapter?.dropMulti()

        ellamMultiSelect?.onMultiSelectGo()
    }

    /**
     * Wires the buttons of the selection bar. Each action uses the adapter's selected map
     * (positions as keys, paths as values), or every tile in folders when selectAll is set, and
     * acts on the folder that holds each path.
     */
    private fun multiClicker() {

        findViewById(R.id.cancel)?.setOnClickListener { _ -> multiGo() }

        findViewById(R.id.selall)?.setOnClickListener { _ -> adapter?.selAll() }

        findViewById(R.id.delete)?.setOnClickListener { _ ->
            val files :LinkedList<String>
            val ids :LinkedList<Int>

            // The keys give the grid positions to remove, and the values give the paths whose
            // folders are emptied.
            if (!adapter!!.selectAll) {
                files = LinkedList(adapter?.selected?.values)
                ids = LinkedList(adapter?.selected?.keys)


            } else {
                files = T.pugaiPadamEdamEdu(folders)
                ids = T.verumEnnikai(folders.size)

            }

            // The index shift in the removal loop needs ascending order: ids 2, 5 and 7 become
            // removeAt(2), removeAt(4) and removeAt(5).
            Collections.sort(ids)

            if (files.size > 0) {

                val builder = AlertDialog.Builder(context).setPositiveButton(R.string.yes) { dialog, which ->


                    for (i in 0..files.size-1) {

                        // Every image file in the path's parent folder is handled, not only the
                        // cover; files that are not images and any subfolders stay.
                        val ff = File(File(files[i]).parent)

                        val lf = ff.listFiles()

                        for (x in lf!!) {
                            if (S.isImage(x)) {
                                // An IOException stops only the current file; the loop goes on
                                // with the next.
                                try {
                                    T.azhipuOfTheMedia(context!!.contentResolver, x.absolutePath)
                                    FileUtils.forceDelete(x)
                                } catch (e: IOException) {
                                    e.printStackTrace()
                                }
                            }
                        }

                    }

                    // each earlier removal shifts the later positions down by one
                    for (i in 0..ids.size-1){
                        adapter?.removeAt(ids[i] - i)
                    }
                    // Deleted camera and recent tiles are not put back by a later sort.
                    camera.retainAll(folders)
                    if (!folders.contains(most)) most = null


                    // Runs after the tiles are gone, so the selection cleared here matches nothing
                    // removed.
                    multiGo()
                }.setNegativeButton(R.string.no) { dialog, which -> }

                // The title depends on how many paths were chosen; exactly one gives the singular
                // form.
                var title = "Are you sure, you want to delete these folders ?"

                if (files.size == 1) {
                    title = "Are you sure, you want to delete this folder ?"
                }

                builder.setTitle(title)
                builder.show()

            } else {
                M.T(context, "No files selected")
            }

        }

        // Shows how many folders were chosen, how many images they hold in total, and those
        // images' combined size.
        findViewById(R.id.info)?.setOnClickListener { _ ->

            val files: LinkedList<String>

            if (!adapter!!.selectAll) {
                files = LinkedList(adapter?.selected?.values)

            } else {
                files = T.pugaiPadamEdamEdu(folders)
            }


            if (files.size > 0) {

                val nosf = files.size

                // A one-element array the filter lambda adds into as it accepts each image, so
                // counting and summing happen in the same listing pass.
                val size = doubleArrayOf(0.0)

                val allFiles = LinkedList<String>()

                for(i in 0..files.size-1){

                    val file = files[i]

                    val s = File(file).parent

                    val images = File(s).list { dir, filename ->

                        if (S.isImage(filename)) {
                            size[0] += FileUtils.sizeOf(File(dir, filename)).toDouble()
                            return@list true
                        }
                        false

                    }

                    // File.list returns null for an unreadable folder, and images!! then throws.
                    allFiles.addAll(Arrays.asList(*images!!))
                }

                // Counts the image names gathered across all chosen folders, directly inside each
                // one.
                val nosi = allFiles.size

                // The byte total goes through S.bytesInHumanFormat, and the resulting string fills
                // the size field.
                val data = S.bytesInHumanFormat(size[0])


                val builder = AlertDialog.Builder(context)
                val vi = View.inflate(context, R.layout.dialog_pugai_padam_activity_seithi, null)
                builder.setView(vi)
                builder.setPositiveButton("OK") { dialog, _ -> }

                vi.findViewById<TextView>(R.id.no_of_folds).text = "" + nosf
                vi.findViewById<TextView>(R.id.no_of_files).text = "" + nosi
                vi.findViewById<TextView>(R.id.file_size).text = data


                builder.show()

            } else {
                M.T(context, "No files selected")
            }
        }

        // Adds the images of the chosen folders to a named list. folders.yog in the external files
        // directory holds one list name per line, and each list is a file with that name holding
        // one image path per line.
        findViewById(R.id.wallpaper)?.setOnClickListener { _ ->

            val files: LinkedList<String>

            if (!adapter!!.selectAll) {
                files = LinkedList(adapter?.selected?.values)
            } else {
                files = T.pugaiPadamEdamEdu(folders)
            }



            if (files.size > 0) {
                try {


                    // index 0 of the choices is "Create a new Folder"
                    val choice = intArrayOf(0)

                    val externalFilesDir = context!!.getExternalFilesDir(null)

                    // This local folders hides the fragment's field inside this handler and holds
                    // list names; if folders.yog cannot be read, the IOException goes to the catch
                    // below and no dialog appears.
                    val folders = FileUtils.readLines(File(externalFilesDir, "folders.yog"), Charset.forName("utf-8"))

                    // Because of this entry, list name i in the file sits at index i + 1, which is
                    // what folders[choice[0]] relies on.
                    folders.add(0, "Create a new Folder")

                    val builder1 = AlertDialog.Builder(context,R.style.NammaDiaAlert)
                            .setTitle("Which Folder ?")
                            .setPositiveButton("Add") { dialog, which ->


                                if (choice[0] != 0) {

                                    val folder = folders[choice[0]]

                                    object : AsyncTask<Void, Void, Int>() {

                                        override fun onPreExecute() {
                                            M.T(context ,"Adding the selected images to "+folder)
                                            // multiGo clears the adapter's selection, but files
                                            // already holds its own list of paths, so the
                                            // background work still sees them.
                                            multiGo()
                                        }

                                        override fun doInBackground(vararg params: Void): Int? {

                                            M.L(M.Type.INFO, "WSadding", files.size)

                                            var count = 0

                                            // count grows once per folder that finishes without an
                                            // IOException, so the success message needs every
                                            // chosen folder to finish.
                                            for (file in files) {
                                                try {
                                                    val ff = File(File(file).parent)

                                                    val lf = ff.listFiles()

                                                    for (f in lf!!) {
                                                        if (S.isImage(f)) {

                                                            // Appends each image path and a newline to the list
                                                            // file named after the chosen entry.
                                                            FileUtils.writeStringToFile(File(context!!.getExternalFilesDir(null), folder), f.toString() + "\n", Charset.forName("utf-8"), true)

                                                        }
                                                    }

                                                    count++
                                                } catch (e: IOException) {
                                                    e.printStackTrace()

                                                }
                                            }

                                            return count
                                        }

                                        override fun onPostExecute(result: Int?) {
                                            if(result != null && result == files.size) {
                                                M.T(context, "Successfully added")
                                            }else
                                                M.T(context ,"One or more files couldn't be added")
                                        }
                                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)

                                } else {
                                    // The create-new branch closes the chooser and asks for a name
                                    // in a second dialog.
                                    dialog.dismiss()
                                    val view = View.inflate(context, R.layout.dialog_suvaru_kaagitham_paguthi_ser, null)


                                    val builder = AlertDialog.Builder(context,R.style.NammaDiaAlert)
                                            .setTitle("Specify a folder name")
                                            .setView(view)
                                            .setPositiveButton("Done") { dialog, _ ->

                                                val et = view.findViewById<AppCompatEditText>(R.id.paguthi_per)


                                                object : AsyncTask<Void, Void, Int>() {

                                                    private var st: String? = null

                                                    override fun onPreExecute() {
                                                        // The name is read on the main thread, before the
                                                        // background work that uses it.
                                                        st = et.text.toString()
                                                        multiGo()
                                                        dialog.dismiss()
                                                        M.T(context ,"Adding the selected images to "+st!!)
                                                    }

                                                    override fun doInBackground(vararg params: Void): Int? {

                                                        var count = 0

                                                        // One try surrounds the whole loop, so the first
                                                        // IOException skips all remaining folders and count
                                                        // shows how many had finished.
                                                        try {
                                                            val externalFilesDir = context!!.getExternalFilesDir(null)
                                                            val file = File(externalFilesDir, "folders.yog")
                                                            // Appends the name whatever folders.yog already
                                                            // holds, so a name that is already listed shows up
                                                            // twice in the chooser.
                                                            FileUtils.writeStringToFile(file, st!! + "\n", Charset.forName("utf-8"), true)

                                                            val listFile = File(externalFilesDir, st!!)

                                                            // Creates the list file up front, so it exists even
                                                            // when none of the folders holds an image.
                                                            if (!listFile.exists()) {
                                                                listFile.createNewFile()
                                                            }

                                                            for (file1 in files) {
                                                                val ff = File(File(file1).parent)

                                                                val lf = ff.listFiles()

                                                                for (f in lf!!) {
                                                                    if (S.isImage(f)) {

                                                                        FileUtils.writeStringToFile(listFile, f.toString() + "\n", Charset.forName("utf-8"), true)

                                                                    }
                                                                }

                                                                count++
                                                            }

                                                        } catch (e: IOException) {
                                                            e.printStackTrace()
                                                        }

                                                        return count
                                                    }

                                                    override fun onPostExecute(result: Int?) {

                                                        if(result != null && result == files.size) {
                                                            M.T(context, "Successfully added")
                                                        }else
                                                            M.T(context ,"One or more files couldn't be added")
                                                    }
                                                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)




                                            }.setNegativeButton("Cancel") { dialog, which -> }

                                    builder.create().show()
                                }
                            }
                            .setNegativeButton("Cancel") { dialog, which -> }


                    // -1 preselects no item; each tap stores its index in choice for the Add
                    // button.
                    builder1.setSingleChoiceItems(folders.toTypedArray<CharSequence>(), -1) { dialog, which -> choice[0] = which }
                    builder1.show()


                } catch (e: IOException) {
                    e.printStackTrace()
                }

            } else {
                M.T(context, "No files selected")
            }

        }


        // A long press passes the button's tag to M.T with gravity TOP, set one and a half button
        // widths to the left of the button and just below it. For a button at x 300 and 48 wide,
        // that gives 300 - 72 = 228.
        findViewById(R.id.info)?.setOnLongClickListener { v ->

            val x = (v.x - 1.5f * v.width).toInt()
            val y = v.y.toInt() + v.height

            M.T(context, v.tag, Gravity.TOP, x, y)

            true

        }

        findViewById(R.id.selall)?.setOnLongClickListener { v ->
            val x = (v.x - 1.5f * v.width).toInt()
            val y = v.y.toInt() + v.height

            M.T(context, v.tag, Gravity.TOP, x, y)

            true
        }

        findViewById(R.id.delete)?.setOnLongClickListener { v ->

            val x = (v.x - 1.5f * v.width).toInt()
            val y = v.y.toInt() + v.height

            M.T(context, v.tag, Gravity.TOP, x, y)

            true
        }

        findViewById(R.id.wallpaper)?.setOnLongClickListener { v ->

            val x = (v.x - 1.5f * v.width).toInt()
            val y = v.y.toInt() + v.height

            M.T(context, v.tag, Gravity.TOP, x, y)

            true
        }

        findViewById(R.id.lock)?.setOnLongClickListener { v ->
            val x = (v.x - 1.5f * v.width).toInt()
            val y = v.y.toInt() + v.height

            M.T(context, v.tag, Gravity.TOP, x, y)

            true
        }

        // The cancel button uses START with TOP and an x of 0, so only the vertical position
        // follows the button.
        findViewById(R.id.cancel)?.setOnLongClickListener { v ->
            val y = v.y.toInt() + v.height

            M.T(context, v.tag, Gravity.START or Gravity.TOP, 0, y)

            true
        }


    }
}
