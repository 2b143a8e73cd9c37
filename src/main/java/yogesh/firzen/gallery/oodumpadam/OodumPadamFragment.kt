/*
 * Shows the device's video folders as a grid and lets the user sort, inspect and delete them in a
 * multi-select mode. Loading runs once per adapter in an AsyncTask: camera entries from T come
 * first, then one entry per other folder found in MediaStore. Each entry is handed to the adapter
 * on the main thread as it is found. At the end of loading, folders is pointed at the adapter's
 * own data, so later sorts and removals change what the grid shows. The buttons on a separate app
 * bar act on the adapter's selection, or on the whole list when select-all is on, and report the
 * start and end of multi-select to an EllamMultiSelect listener.
 */
package yogesh.firzen.gallery.oodumpadam

import android.content.res.Configuration
import android.os.AsyncTask
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import java.io.File
import java.io.IOException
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
import yogesh.firzen.mukkiasevaigal.P
import yogesh.firzen.mukkiasevaigal.S

class OodumPadamFragment : Fragment(), OodumPadamMultiSelect {

    var active = false
    /**
     * Created only by getAll; while it stays null a new load can start, so a retained instance
     * that already has an adapter does not reload.
     */
    internal var adapter: OPNiruvanar? = null
    private var scaleGestureDetector: ScaleGestureDetector? = null
    private var zoomscale = 0
    /**
     * Filled on the background thread while loading; onPostExecute then swaps in the adapter's
     * list.
     */
    internal var folders = LinkedList<OodumPadamOdaThagaval>()
    /**
     * Direction flags passed to the date and name sorts; each is flipped after its sort so the
     * next tap reverses the order.
     */
    private var isThedhiThiripi = false
    private var isPerThiripi = false
    private var ellamMultiSelect: EllamMultiSelect? = null
    private var rootView: View? = null
    private var recyclerView: RecyclerView? = null
    /**
     * to get camera videos in videos folder
     * to sort videos in camera folder differently
     */
    private var camera = LinkedList<OodumPadamOdaThagaval>()

    /**
     * Every call on the listener is null-safe, so multi-select still works locally without one.
     */
    fun setOnEllamMultiSelect(multiSelect: EllamMultiSelect) {
        this.ellamMultiSelect = multiSelect
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated here with no parent so findViewById can reach the grid and buttons before
        // onCreateView; with retainInstance set, onCreate is not rerun on recreation and the same
        // view is returned again.
        rootView = View.inflate(context, R.layout.fragment_oodum_padam, null)
        setHasOptionsMenu(true)
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        multiClicker()
        getAll()
        return rootView

    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        val dm = resources.displayMetrics
        S.heightPixels = dm.heightPixels
        S.widthPixels = dm.widthPixels
        // Columns follow orientation: 2 in portrait and 4 in any other orientation, matching the
        // count chosen at load time.
        var columns = 4

        /**
         * ORIENTATION_PORTRAIT : 1
         * ORIENTATION_LANDSCAPE : 2
         * ORIENTATION_SQUARE : 3
         * ORIENTATION_UNDEFINED : 0
         */
        if (newConfig?.orientation == Configuration.ORIENTATION_PORTRAIT) {
            columns = 2
        }
        adapter?.notifyDataSetChanged()
        // Setting a new layout manager lays the same adapter out with the new column count.
        recyclerView?.layoutManager = GridLayoutManager(context, columns)

    }

    override fun onMultiClickOodumPadam(position: Int) {

    }

    override fun onMultiClickInitOodumPadam() {
        // The bar holding cancel, select-all, delete, info and lock is shown only while
        // multi-select is active; multiGo hides it again.
        findViewById(R.id.longclick_app_bar).visibility = View.VISIBLE
        ellamMultiSelect?.also {
            it.onMultiSelectInit(EllamMultiSelect.VIDEOS)
        }
    }

    /**
     * True from onPreExecute until onPostExecute; it blocks a second load and blocks sorting while
     * folders is not yet the adapter's list.
     */
    private var lock = false

    private fun getAll() {
        if (adapter == null) {
            val load = object : AsyncTask<Void, OodumPadamOdaThagaval, Void>() {
                override fun onPreExecute() {
                    // onPreExecute runs on the calling thread before doInBackground, so the
                    // adapter and grid exist before any progress item arrives.
                    lock = true
                    recyclerView = findViewById(R.id.recyc) as RecyclerView
                    adapter = OPNiruvanar(context, true)
                    adapter?.setOodumPadamMultiSelect(this@OodumPadamFragment)
                    recyclerView?.adapter = adapter
                    var columns = 4
                    if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        columns = 2
                    }
                    recyclerView?.also {
                        it.layoutManager = GridLayoutManager(context, columns)
                    }


                }

                override fun doInBackground(vararg voids: Void): Void? {
                    // The total video count is kept in IU.oodumPadamEnnikai and logged when the
                    // load ends.
                    IU.oodumPadamEnnikai = T.getOodumPadamEnnikai(activity)
                    camera = T.getCameraLocationVideos(context.contentResolver)
                    for (p in camera) {
                        // Each camera entry reaches the adapter through onProgressUpdate, so
                        // camera tiles are the first ones in the grid.
                        publishProgress(p)
                    }
                    // The adapter's list is filled on the main thread, so the camera entries are
                    // taken from camera itself.
                    folders.addAll(camera)
                    val seenFolders = Stack<String>()

                    // Only videos outside DCIM/Camera are read, newest first by datetaken, so the
                    // entry kept for each folder describes its most recently taken video; a null
                    // cursor throws at the next line.
                    val folderVideos = context.contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, arrayOf("_data", "bucket_id"), "_data NOT LIKE ?", arrayOf("%/DCIM/Camera%"), "datetaken DESC ")
                    var t = 0
                    folderVideos!!.moveToFirst()
                    while (!folderVideos.isAfterLast) {
                        // MediaStore.Images.Media.DATA is the "_data" column, the same name as in
                        // the projection.
                        val edam = folderVideos.getString(folderVideos.getColumnIndex(MediaStore.Images.Media.DATA))
                        val file = File(edam)
                        // Rows whose file is gone from disk are skipped, so a stale MediaStore row
                        // creates no tile.
                        if (file.exists()) {
                            val p = OodumPadamOdaThagaval()
                            if (!edam.contains("/DCIM/Camera/")) {
                                // The folder path is the video path with "/" plus its file name
                                // cut out, for example /sdcard/Movies/a.mp4 becomes
                                // /sdcard/Movies.
                                p.oodumPadamPaguthi = edam.replace("/" + FilenameUtils.getName(edam), "")
                                // seenFolders holds folders already emitted, so each folder yields one entry
                                // however many videos it has.
                                if (seenFolders.isEmpty() || !seenFolders.contains(p.oodumPadamPaguthi)) {
                                    seenFolders.push(p.oodumPadamPaguthi)
                                    val f = File(p.oodumPadamPaguthi)
                                    p.oodumPadamEdam = edam
                                    p.oodumPadamNeram = File(edam).lastModified()
                                    p.oodumPadamPer = FilenameUtils.getName(edam)
                                    // The count covers every video file in the folder on disk, not
                                    // only those MediaStore listed; if the folder can't be listed,
                                    // paguthiyilIthanai keeps its default.
                                    val fs = f.list { dir, filename -> S.isVideo(File(dir, filename)) }
                                    if (fs != null) {
                                        p.paguthiyilIthanai = fs.size
                                    }
                                    folders.add(p)
                                    t++
                                    publishProgress(p)
                                }
                            }
                        }
                        folderVideos.moveToNext()
                    }
                    folderVideos.close()
                    M.L(M.Type.VERBOSE, "From OodumPadamFragment", "total" + IU.oodumPadamEnnikai)
                    return null
                }

                override fun onProgressUpdate(vararg values: OodumPadamOdaThagaval) {
                    // Each publishProgress call passes one item, so only values[0] is read.
                    if (adapter != null) {
                        adapter!!.addData(values[0])
                    }
                }

                override fun onPostExecute(aVoid: Void?) {
                    // folders becomes the adapter's own list, so sorting and removal act on what
                    // the grid shows.
                    folders = adapter!!.data
                    M.L("boover", P.getString(context, "version"))
                    lock = false
                }
            }
            if (!lock) {
                load.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }
        }
    }

    /**
     * looks the view up in rootView
     * @param id needed R.id
     * @return the requested view
     * @throws NullPointerException in case of null
     */
    private fun findViewById(id: Int): View {
        // A missing rootView and a missing id both end in the same NullPointerException, so
        // callers never get null.
        return rootView?.run {
            findViewById(id) ?: throw NullPointerException()
        } ?: throw NullPointerException()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.run {
            inflate(R.menu.menu_oodum_padam, menu)
        }
        inflater?.run {
            // The sort options go into the submenu of the sort item, so the main menu must be
            // inflated first.
            inflate(R.menu.menu_aduku, menu?.findItem(R.id.sort)?.subMenu)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        // Sorting waits for the load to end, when folders is the list the grid shows.
        if (id == R.id.per && !lock) {
            // The name sort runs with the current flag; then the camera entries are pulled out and
            // put back at the head in their own order, so camera tiles lead whatever the sort.
            // After the first tap the flag is true and the icon becomes an upward arrow.
            T.adukuPerVideo(folders, isPerThiripi)
            isPerThiripi = !isPerThiripi
            folders.removeAll(camera)
            folders.addAll(0, camera)//to get camera folders again **
            adapter?.notifyDataSetChanged()
            if (isPerThiripi) {
                item.setIcon(R.drawable.ic_arrow_upward_black_24dp)
            } else {
                item.setIcon(R.drawable.ic_arrow_downward_black_24dp)
            }
        }
        if (id == R.id.thedi && !lock) {
            // Same steps as the name sort, ordering by date instead.
            T.adukuThedhiVideo(folders, isThedhiThiripi)
            isThedhiThiripi = !isThedhiThiripi
            folders.removeAll(camera)
            folders.addAll(0, camera)//to get camera folders again **
            adapter?.notifyDataSetChanged()
            if (isThedhiThiripi) {
                item.setIcon(R.drawable.ic_arrow_upward_black_24dp)
            } else {
                item.setIcon(R.drawable.ic_arrow_downward_black_24dp)
            }
        }

        // The superclass result is returned for every item, handled here or not.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Leaves multi-select: hides the bar, turns off the adapter's selection mode, drops its
     * selections and tells the listener; delete also calls it after removing tiles.
     */
    fun multiGo() {
        findViewById(R.id.longclick_app_bar).visibility = View.GONE
        adapter?.multiSelect = false
        adapter?.dropMulti()
        ellamMultiSelect?.also {
            it.onMultiSelectGo()
        }
    }

    private fun multiClicker() {
        findViewById(R.id.cancel).setOnClickListener { multiGo() }

        findViewById(R.id.selall).setOnClickListener { adapter?.selAll() }

        findViewById(R.id.delete).setOnClickListener {
            val files: LinkedList<String>
            val ids: LinkedList<Int>
            // With select-all on, paths and positions come from T helpers over the whole folders
            // list; otherwise from the adapter's selection map, whose Int keys become positions
            // and String values become paths.
            if (adapter?.selectAll!!) {
                files = T.oodumPadamEdamEdu(folders)
                ids = T.verumEnnikai(folders.size)
            } else {
                files = LinkedList(adapter?.getSelected()!!.values)
                ids = LinkedList(adapter?.getSelected()!!.keys)

            }
            // Positions are sorted ascending so the removal loop below can correct for shifting
            // indices.
            Collections.sort(ids)
            if (files.size > 0) {

                AlertDialog.Builder(context)
                        .setTitle(if (files.size == 1) "Are you sure, you want to delete this folder ?" else "Are you sure, you want to delete these folders ?")
                        .setPositiveButton(R.string.yes) { _, _ ->
                            for (x in 0..files.size - 1) {
                                // The parent directory of each selected path is emptied of videos:
                                // each one is removed from MediaStore and deleted from disk, while
                                // other files and the directory remain. An IOException on one file
                                // is printed and the loop moves on.
                                val d = File(File(files[x]).parent)
                                if (d.listFiles() != null) {
                                    for (f in d.listFiles()!!) {
                                        if (S.isVideo(f)) {
                                            try {
                                                T.azhipuOfTheMedia(context.contentResolver, f.absolutePath)
                                                FileUtils.forceDelete(f)
                                            } catch (e: IOException) {
                                                e.printStackTrace()
                                            }

                                        }
                                    }
                                } else throw NullPointerException()
                            }
                            for (x in 0..ids.size - 1) {
                                // Each earlier removal shifts later tiles down by one, so the x-th
                                // position is reduced by x; for ids 2, 5 and 7 the calls are
                                // removeAt(2), removeAt(4) and removeAt(5).
                                adapter?.removeAt(ids[x] - x)
                            }
                            // A deleted camera tile is not put back by a later sort.
                            camera.retainAll(folders)
                            multiGo()
                        }
                        .setNegativeButton(R.string.no) { _, _ -> }
                        .show()
            } else {
                // An empty selection only shows a toast; no dialog opens.
                M.T(context, "No files selected")
            }
        }

        findViewById(R.id.info).setOnClickListener {
            val files: LinkedList<String>
            if (adapter?.selectAll!!) {
                files = T.oodumPadamEdamEdu(folders)
            } else {
                files = LinkedList(adapter?.getSelected()!!.values)
            }
            if (files.size > 0) {
                // nosf counts selected folders; the byte total is summed inside the list filter
                // and held in a one-element array that the lambda adds to.
                val nosf = files.size
                val size = doubleArrayOf(0.0)
                val allFiles = LinkedList<String>()
                for (x in 0..files.size - 1) {
                    val dir = File(files[x]).parent
                    // Uses the filename overload of isVideo; a folder that can't be listed throws
                    // NullPointerException and no dialog is shown.
                    val f = File(dir).list { folder, filename ->
                        if (S.isVideo(filename)) {
                            size[0] += FileUtils.sizeOf(File(folder, filename))
                            true
                        } else {
                            false
                        }
                    } ?: throw NullPointerException()
                    allFiles.addAll(f)
                }
                // nosi is the number of video files across all selected folders, and the size is
                // formatted by S.bytesInHumanFormat.
                val nosi = allFiles.size

                val data = S.bytesInHumanFormat(size[0])

                val builder = AlertDialog.Builder(context)
                val vi = View.inflate(context, R.layout.dialog_pugai_padam_activity_seithi, null)

                builder.setView(vi)

                builder.setPositiveButton("OK") { _, _ -> }
                vi.findViewById<TextView>(R.id.no_of_folds).text = "" + nosf
                vi.findViewById<TextView>(R.id.no_of_files).text = "" + nosi
                vi.findViewById<TextView>(R.id.file_size).text = data
                builder.show()
            } else {
                M.T(context, "No files selected")
            }
        }

        findViewById(R.id.info).setOnLongClickListener { v ->
            M.T(context, v.tag, Gravity.TOP, ((v.x - 1.5f * v.width).toInt()), ((v.y).toInt() + v.height))
            true
        }

        findViewById(R.id.selall).setOnLongClickListener { v ->
            M.T(context, v.tag, Gravity.TOP, ((v.x - 1.5f * v.width).toInt()), ((v.y).toInt() + v.height))
            true
        }

        findViewById(R.id.delete).setOnLongClickListener { v ->
            M.T(context, v.tag, Gravity.TOP, ((v.x - 1.5f * v.width).toInt()), ((v.y).toInt() + v.height))
            true
        }

        findViewById(R.id.lock).setOnLongClickListener { v ->
            M.T(context, v.tag, Gravity.TOP, ((v.x - 1.5f * v.width).toInt()), ((v.y).toInt() + v.height))
            true
        }

        findViewById(R.id.cancel).setOnLongClickListener { v ->
            M.T(context, v.tag, Gravity.TOP or Gravity.START, 0, ((v.y).toInt() + v.height))
            true
        }

    }
}
