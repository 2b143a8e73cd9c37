/*
 * Keeps the wallpaper slideshow folders and switches the wallpaper on or off. The file folders.yog
 * in the app's external files dir lists one folder name per line, and each folder is a file of
 * that name holding one image path per line. A pick starts in AddFolder or whichFolder, which set
 * folder and open the image picker; onActivityResult then passes each returned path to
 * addwallpaper, which appends it to that folder's file. A long press in the adapter starts
 * multi-select, reported through onMultiClickInitPugaiPadam; delete, rename and set-default then
 * act on the adapter's selected map and end in multiGo. The checkbox either opens the live
 * wallpaper chooser or starts and stops a plain service, depending on the "live_than" preference.
 */
package yogesh.firzen.gallery.suvarukaagithamsuthu

import android.app.Activity
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.provider.MediaStore
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatCheckBox
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import java.io.File
import java.io.IOException
import java.util.Collections
import java.util.LinkedList

import org.apache.commons.io.FileUtils

import yogesh.firzen.gallery.EllamMultiSelect
import yogesh.firzen.gallery.R
import yogesh.firzen.gallery.pugaipadam.PugaiPadamMultiSelect
import yogesh.firzen.gallery.pugaipadam.PugaiPadamThookuMain
import yogesh.firzen.mukkiasevaigal.M
import yogesh.firzen.mukkiasevaigal.P
import yogesh.firzen.mukkiasevaigal.S

/**
 * Implements PugaiPadamMultiSelect so that the folder adapter can tell this screen when
 * multi-select starts.
 */
class SuvaruKaagithamFragment : Fragment(), PugaiPadamMultiSelect {

    /**
     * Request code for the image picker; onActivityResult only handles results that carry this
     * code.
     */
    internal var ENNODA_CODE_DAAWW = 7
    /**
     * Name of the folder that picked images go into. AddFolder and whichFolder set it before they
     * start the picker, and addwallpaper reads it when the result arrives, so it must not change
     * in between.
     */
    var folder = ""
    /**
     * Inflated in onCreate rather than onCreateView, so every findViewById call below works before
     * onCreateView has run.
     */
    var fragmentView: View? = null
    /**
     * Stays null if folders.yog cannot be read in onCreate, which is why each use goes through a
     * ?. call.
     */
    private var adapter: SuvaruKaagithamPaguthiAda? = null
    /**
     * Set through setOnEllamMultiSelect and told when multi-select starts and ends; while it is
     * null those notices are dropped.
     */
    private var ellamMultiSelect: EllamMultiSelect? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fragmentView = View.inflate(activity,
                R.layout.fragment_suvaru_kaagitham, null)

        // A retained fragment is not created again when its activity is, so this onCreate, with
        // its file seeding and listener setup, runs once per fragment.
        retainInstance = true
        this.setHasOptionsMenu(true)

        // On first run the list is seeded with "Default", so the default folder sits at position
        // 0, the position that delete and rename refuse to touch.
        val f = File(activity.getExternalFilesDir(null), "folders.yog")
        try {
            if (!f.exists()) {
                FileUtils.writeStringToFile(f, "Default\n", "utf-8", true)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        (findViewById(R.id.addimg) as FloatingActionButton).setOnClickListener { whichFolder() }
        (findViewById(R.id.newfold) as FloatingActionButton).setOnClickListener { AddFolder() }

        // "live_than", default true, chooses which of the two wallpaper classes the checkbox
        // tracks; it starts out matching that class's ON flag.
        if (P.getBoolean(activity, "live_than", true)) {
            (findViewById(R.id.start) as AppCompatCheckBox).isChecked = SuvaruKaagithamSevaiVerai.ON
        } else {
            (findViewById(R.id.start) as AppCompatCheckBox).isChecked = SuvaruKaagithamSevai.ON
        }

        (findViewById(R.id.start) as AppCompatCheckBox).setOnCheckedChangeListener { buttonView, isChecked ->
            if (P.getBoolean(activity, "live_than", true)) {
                // The live wallpaper cannot be turned off from here, so unchecking opens the
                // general wallpaper chooser for the user to pick another, and a toast explains
                // this.
                if (!isChecked) {
                    if (SuvaruKaagithamSevaiVerai.ON) {
                        val intent = Intent(Intent.ACTION_SET_WALLPAPER)
                        startActivity(Intent.createChooser(intent, "Select Wallpaper"))
                        Toast.makeText(activity, R.string.live_dis, Toast.LENGTH_SHORT).show()
                    }
                } else {
                    // The chooser is only opened when the live wallpaper is not already running.
                    if (!SuvaruKaagithamSevaiVerai.ON) {
                        val intent = Intent()
                        intent.action = WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER
                        // The preselected component is only offered from Jelly Bean; older
                        // versions show the plain live wallpaper chooser.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            intent.action = WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER
                            intent.putExtra(
                                    WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                                    ComponentName(activity, SuvaruKaagithamSevaiVerai::class.java))
                        }
                        startActivity(intent)
                    }
                }
            } else {
                // Without live mode the service is started or stopped directly, and the new state
                // is saved under "service".
                if (isChecked) {
                    activity.startService(Intent(activity, SuvaruKaagithamSevai::class.java))
                } else {
                    activity.stopService(Intent(activity, SuvaruKaagithamSevai::class.java))
                }
                P.save(activity, "service", isChecked)
            }
        }

        val fab = findViewById(R.id.fab) as FloatingActionButton

        fab.setOnClickListener(object : View.OnClickListener {
            // Tracks which way the button was last rotated, so clicks alternate between the
            // forward and reverse spin.
            private var plus = true

            override fun onClick(v: View) {
                if (plus) {
                    plus = false
                    val animation = AnimationUtils.loadAnimation(activity,
                            R.anim.kuutu_suthu)
                    // fillAfter keeps the rotated end state on screen instead of snapping back
                    // when the animation ends.
                    animation.fillAfter = true
                    v.startAnimation(animation)
                } else {
                    plus = true
                    val animation = AnimationUtils.loadAnimation(activity,
                            R.anim.kuutu_suthu_pinnadi)
                    animation.fillAfter = true
                    v.startAnimation(animation)
                }

                val back = findViewById(R.id.back) as RelativeLayout

                val menu = findViewById(R.id.menu) as LinearLayout

                // The backdrop's visibility doubles as the menu's open state: GONE means closed,
                // so this click opens it, and otherwise it closes.
                if (back.visibility == View.GONE) {
                    back.visibility = View.VISIBLE
                    menu.startAnimation(AnimationUtils.loadAnimation(activity,
                            R.anim.fab_vaa))
                } else {
                    menu.startAnimation(AnimationUtils.loadAnimation(activity,
                            R.anim.fab_poo))
                    back.visibility = View.GONE
                }
            }
        })
        val back = findViewById(R.id.back) as RelativeLayout
        // Tapping the backdrop closes the menu the same way a second fab click would: reverse
        // spin, menu out, backdrop hidden.
        back.setOnClickListener {
            val animation = AnimationUtils.loadAnimation(activity,
                    R.anim.kuutu_suthu_pinnadi)
            animation.fillAfter = true
            fab.startAnimation(animation)
            (findViewById(R.id.menu) as LinearLayout).startAnimation(AnimationUtils.loadAnimation(activity,
                    R.anim.fab_poo))
            back.visibility = View.GONE
        }
        val rv = findViewById(R.id.rv) as RecyclerView
        try {
            // Each line of folders.yog becomes one adapter entry, so an adapter position equals a
            // line index in that file.
            adapter = SuvaruKaagithamPaguthiAda(activity,
                    FileUtils.readLines(File(activity.getExternalFilesDir(null), "folders.yog"), "utf-8"))
            adapter?.setPugaiPadamMultiSelect(this)
            val columns: Int
            // Portrait has 3 columns, otherwise 5; onConfigurationChanged repeats the same rule.
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                columns = 3
            } else {
                columns = 5
            }
            rv.layoutManager = GridLayoutManager(activity, columns)
            rv.adapter = adapter
        } catch (e: IOException) {
            e.printStackTrace()
        }


        multiclicker()
    }

    /**
     * Searches the view inflated in onCreate; the `as` casts at the call sites throw if this
     * returns null.
     */
    private fun findViewById(id: Int): View? {
        return fragmentView?.findViewById(id)
    }

    /**
     * Hands back the view built in onCreate instead of inflating a new one.
     */
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return fragmentView
    }

    /**
     * Only a successful result with data for this request code is handled; anything else,
     * including a cancelled pick, shows "Image not selected".
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ENNODA_CODE_DAAWW && resultCode == Activity.RESULT_OK && data != null) {
            M.L("booo", data.toString())

            // Get the list of Uris to photos
            if (data.hasExtra(Intent.EXTRA_STREAM)) {
                // A multiple pick comes back as a list of Uris in EXTRA_STREAM. Each one is
                // queried for its DATA column, and every row returned adds one path to the current
                // folder.
                val streams = data.getParcelableArrayListExtra<Parcelable>(Intent.EXTRA_STREAM)
                for (i in 0..streams.size - 1) {
                    val uri = streams[i]

                    val cur = context.contentResolver.query(uri as Uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)

                    if (cur != null) {
                        while (cur.moveToNext()) {
                            val filePath = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.DATA))
                            addwallpaper(filePath)
                        }
                        cur.close()
                    }
                }
            } else if (data.data != null) {
                // A single pick comes back as the intent's data Uri.
                addwallpaper(S.getPathFromUri(data.data, activity))
            } else {
                M.T(activity, "No images were selected")
            }


        } else {
            M.T(activity, "Image not selected", Toast.LENGTH_SHORT)
        }
    }

    /**
     * Applies the same rule as onCreate, 3 columns in portrait and 5 otherwise, by giving the list
     * a new GridLayoutManager on each change.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        val columns: Int
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            columns = 3
        } else {
            columns = 5
        }
        val rv = findViewById(R.id.rv) as RecyclerView
        rv.layoutManager = GridLayoutManager(activity, columns)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater?.inflate(R.menu.menu_suvaru_kaagitham, menu)

    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // A null item becomes id 0, which matches no menu id, so it falls through to super.
        val id = item?.itemId ?: 0

        if (id == R.id.action_settings) {
            startActivity(Intent(activity, SuvaruKaagithamAmaipuKalai::class.java))
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * The typed name is appended to folders.yog and an empty file of that name is created. The
     * name is then set as the target, the picker is opened, and the adapter gains the entry. The
     * text is used exactly as typed.
     */
    private fun AddFolder() {

        val view = View.inflate(activity, R.layout.dialog_suvaru_kaagitham_paguthi_ser, null)

        val builder = AlertDialog.Builder(activity, R.style.NammaDiaAlert).setTitle("Specify a folder name").setView(view).setPositiveButton("Done", object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                val et = view.findViewById<AppCompatEditText>(R.id.paguthi_per)
                try {
                    FileUtils.writeStringToFile(File(activity.getExternalFilesDir(null),
                            "folders.yog"), et.text.toString() + "\n", "utf-8", true)
                    val f = File(activity.getExternalFilesDir(null), et.text.toString())
                    if (!f.exists()) {
                        f.createNewFile()
                    }
                    dialog.dismiss()
                    folder = et.text.toString()
                    val i = Intent(activity,
                            PugaiPadamThookuMain::class.java)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                    }
                    // The picker result arrives later in onActivityResult, and by then folder must
                    // still hold this new name.
                    startActivityForResult(i, ENNODA_CODE_DAAWW)
                    adapter?.add(folder)
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
        }).setNegativeButton("Cancel",
                object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {

                    }
                })

        builder.create().show()
    }

    /**
     * Reads the folder list from disk each time and shows it as a single-choice list with nothing
     * preselected (-1); Add then opens the picker for the chosen folder.
     */
    private fun whichFolder() {
        try {
            // A one-element array lets the item listener record the choice in a place the Add
            // listener can read.
            val selected = IntArray(1)
            val folders = FileUtils.readLines(File(activity.getExternalFilesDir(null), "folders.yog"), "utf-8")
            val builder = AlertDialog.Builder(activity, R.style.NammaDiaAlert)
                    .setTitle("Which Folder ?")
                    .setPositiveButton("Add", object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            // selected[0] starts at 0 and is only set when an item is chosen, so pressing
                            // Add without a choice uses the first folder; an empty folder list
                            // makes this index throw.
                            folder = folders[selected[0]]
                            val i = Intent(activity,
                                    PugaiPadamThookuMain::class.java)
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                            }
                            startActivityForResult(i, ENNODA_CODE_DAAWW)
                        }
                    }).setSingleChoiceItems(folders.toTypedArray<CharSequence>(), -1, object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            selected[0] = which
                        }
                    })
            val dialog = builder.create()
            dialog.show()

        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    /**
     * Appends one path line to the file named by folder, then refreshes the adapter so its rows
     * show the new content.
     */
    private fun addwallpaper(filename: String) {

        try {
            FileUtils.writeStringToFile(File(activity.getExternalFilesDir(null), folder), filename + "\n", "utf-8", true)
            adapter?.notifyDataSetChanged()
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    /**
     * Single taps during multi-select need no action from this screen.
     */
    override fun onMultiClickPugaiPadam(position: Int) {

    }

    /**
     * Shows the long-click action bar when the adapter enters multi-select.
     */
    override fun onMultiClickInitPugaiPadam() {

        findViewById(R.id.longclick_app_bar)?.visibility = View.VISIBLE

        // The choice passed to the listener identifies this screen to it.
        ellamMultiSelect?.onMultiSelectInit(EllamMultiSelect.WALLPAPER_SLIDESHOW)
    }

    fun setOnEllamMultiSelect(multiSelect: EllamMultiSelect) {
        this.ellamMultiSelect = multiSelect
    }

    /**
     * Ends multi-select: hides the action bar, clears the adapter's mode and selection, and tells
     * the listener. Every action in the bar ends here, including cancel.
     */
    fun multiGo() {
        findViewById(R.id.longclick_app_bar)?.visibility = View.GONE
        adapter?.multiSelect = false
        adapter?.dropMulti()
        ellamMultiSelect?.onMultiSelectGo()
    }

    /**
     * Wires the multi-select action bar. The adapter's selected map links each adapter position to
     * its folder name, and each handler copies its keys and values into lists.
     */
    private fun multiclicker() {
        findViewById(R.id.selall)?.setOnClickListener { adapter?.selAll() }

        findViewById(R.id.delete)?.setOnClickListener {
            // The values (names) and keys (positions) are copied before anything changes the map.
            val files = LinkedList(adapter?.selected?.values)
            val pos = LinkedList(adapter?.selected?.keys)
            if (files.size == 0) {
                M.T(activity, "No folders selected")
            } else if (pos.contains(0)) {
                M.T(activity, "This is the default folder, it cannot be deleted")
            } else {
                // Highest position first, so the lower positions still name their lists.
                for (p in pos.sortedDescending()) {
                    // The name is read from the selection before removeAt, so the file deleted
                    // matches the row removed.
                    File(activity.getExternalFilesDir(null), adapter?.selected?.get(p)).delete()
                    adapter?.removeAt(p)
                }
                // The "suvarumaatru" broadcast tells receivers that the folder set has changed.
                activity.sendBroadcast(Intent("suvarumaatru"))
                multiGo()
            }
        }

        findViewById(R.id.cancel)?.setOnClickListener { multiGo() }

        // Only the three independent size checks guard this; exactly one selection saves, while
        // none or several only show a toast.
        findViewById(R.id.default_f)?.setOnClickListener {
            val files = LinkedList(adapter?.selected?.values)
            val pos = LinkedList(adapter?.selected?.keys)
            if (files.size == 0) {
                M.T(activity, "No folders selected")
            }
            if (files.size > 1) {
                M.T(activity, "Please select only one folder to set as default")
            }
            if (files.size == 1) {
                // Saves the folder's position in the list, not its name.
                P.save(activity, "whichFolder", pos[0])
                activity.sendBroadcast(Intent("suvarumaatru"))
                multiGo()
            }
        }

        findViewById(R.id.rename)?.setOnClickListener {
            val files = LinkedList(adapter?.selected?.values)
            val pos = LinkedList(adapter?.selected?.keys)
            if (files.size == 0) {
                M.T(activity, "No folders selected")
            }
            if (files.size > 1) {
                M.T(activity, "Please select only one folder to rename")
            }
            // Renaming needs exactly one selected folder other than the default at position 0.
            if (files.size == 1) {
                if (pos[0] == 0) {
                    M.T(activity, "This is the default folder, it cannot be renamed")
                } else {
                    val view = View.inflate(activity, R.layout.dialog_suvaru_kaagitham_paguthi_ser, null)

                    val builder = AlertDialog.Builder(activity, R.style.NammaDiaAlert).setTitle("Specify a folder name").setView(view).setPositiveButton("Done", object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            val et = view.findViewById<AppCompatEditText>(R.id.paguthi_per)
                            try {
                                val fol = File(activity.getExternalFilesDir(null), "folders.yog")
                                val folders = FileUtils.readLines(fol, "utf-8")
                                // Each folder is a file of the same name under the external files
                                // dir, holding one image path per line; it is moved first, so a
                                // failed move, as onto a name in use, renames nothing.
                                FileUtils.moveFile(File(activity.getExternalFilesDir(null), files[0]), File(activity.getExternalFilesDir(null), et.text.toString()))
                                // Every line equal to the old name is changed in the in-memory
                                // list, which then replaces the whole file.
                                Collections.replaceAll(folders, files[0], et.text.toString())
                                FileUtils.forceDelete(fol)
                                FileUtils.writeLines(fol, "utf-8", folders)
                                // The adapter gets the rewritten list, so its positions follow the
                                // new file.
                                adapter?.changeData(folders)
                                multiGo()
                                dialog.dismiss()
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }

                        }
                    }).setNegativeButton("Cancel",
                            object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface, which: Int) {

                                }
                            })

                    builder.create().show()

                }

            }
        }

        // Long-press tooltips: each shows the view's tag as a toast near the button. For a view at
        // x=300 that is 48 wide, x = 300 - 1.5*48 = 228, and y is the view's bottom edge.
        findViewById(R.id.selall)?.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View): Boolean {
                val x = (v.x - (1.5f * v.width)).toInt()
                val y = v.y.toInt() + v.height
                M.T(activity, v.tag, Gravity.TOP, x, y)
                return true
            }
        })


        findViewById(R.id.rename)?.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View): Boolean {
                val x = (v.x - (1.5f * v.width)).toInt()
                val y = v.y.toInt() + v.height
                M.T(activity, v.tag, Gravity.TOP, x, y)
                return true
            }
        })

        findViewById(R.id.default_f)?.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View): Boolean {
                val x = (v.x - (1.5f * v.width)).toInt()
                val y = v.y.toInt() + v.height
                M.T(activity, v.tag, Gravity.TOP, x, y)
                return true
            }
        })

        findViewById(R.id.delete)?.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View): Boolean {
                val x = (v.x - (1.5f * v.width)).toInt()
                val y = v.y.toInt() + v.height
                M.T(activity, v.tag, Gravity.TOP, x, y)
                return true
            }
        })

        // For cancel the toast is pinned to the start edge (x 0) instead of being offset from the
        // view.
        findViewById(R.id.cancel)?.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View): Boolean {
                val y = v.y.toInt() + v.height
                M.T(activity, v.tag, Gravity.TOP or Gravity.START, 0, y)
                return true
            }
        })


    }
}
