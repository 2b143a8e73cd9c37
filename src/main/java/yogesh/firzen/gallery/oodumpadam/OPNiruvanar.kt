/*
 * Shows a grid of video tiles, either one tile per folder or one per video, each backed by an
 * OodumPadamOdaThagaval in data. Each tile's thumbnail is a cached file in the app's external
 * files dir under kattaiviral. When that file is missing, serkum queues a request with
 * KuttiPugaiPadamUrivaaki, and the thayarichachu callback rebinds the row once the file exists. A
 * long press switches on multi-select. From then on, every checkbox change writes into vals, which
 * maps adapter position to path. A plain click opens OodumPadamPaguthi for a folder or
 * OodumPadamPaarvai for a single video.
 */
package yogesh.firzen.gallery.oodumpadam

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.support.v7.widget.AppCompatCheckBox
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.squareup.picasso.Picasso

import java.io.File
import java.util.LinkedHashMap
import java.util.LinkedList

import org.apache.commons.io.FilenameUtils

import yogesh.firzen.gallery.R
import yogesh.firzen.gallery.U.IU
import yogesh.firzen.gallery.kuttipadam.KuttiOodumPadamThagaval
import yogesh.firzen.gallery.kuttipadam.KuttiOodumPadamThayaripu
import yogesh.firzen.gallery.kuttipadam.KuttiPugaiPadamUrivaaki
import yogesh.firzen.mukkiasevaigal.M
import yogesh.firzen.mukkiasevaigal.S

/**
 * folders picks the mode for the whole adapter: folder tiles with a name and count, or plain video
 * tiles with those labels hidden.
 */
class OPNiruvanar constructor(private val context: Context, private val folders:Boolean) : RecyclerView.Adapter<OPNiruvanar.OPPidipavar>(), KuttiOodumPadamThayaripu{

    /**
     * Index in this list is the adapter position, and it is also the nilamai sent with each
     * thumbnail request.
     */
    val data = LinkedList<OodumPadamOdaThagaval>()
    internal var multiSelect = false
    private var oodumPadamMultiSelect: OodumPadamMultiSelect? = null
    /**
     * Selected positions mapped to their oodumPadamEdam; only the checkbox listener adds or
     * removes single keys, while dropMulti and selAll clear it.
     */
    private val vals = LinkedHashMap<Int, String>()
    /**
     * While true, every bind checks its box, and through the listener that adds each bound
     * position to vals.
     */
    var selectAll = false
    var kadaisi = false

    init {
        // Registered at construction so thumbnail completions come back through thayarichachu.
        KuttiPugaiPadamUrivaaki.setKuttiOodumPadamThayaripu(this)
    }

    fun setOodumPadamMultiSelect(multiSelect: OodumPadamMultiSelect?) {
        oodumPadamMultiSelect = multiSelect
    }

    fun getSelected() = vals

    fun addData(oodumPadamOdaThagaval: OodumPadamOdaThagaval){
        data.add(oodumPadamOdaThagaval)
        // The thumbnail is requested for the new last index before the insert is announced, so
        // that index matches the row being added.
        serkum(data.size - 1)
        notifyItemInserted(data.size - 1)
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): OPPidipavar {
        val v = LayoutInflater.from(context).inflate(R.layout.item_oodumpadam, parent, false)
        return OPPidipavar(v)
    }

    override fun onBindViewHolder(holder: OPPidipavar?, position: Int) {
        val item = data[position]
        if (holder == null) {
            throw NullPointerException()
        }
        // Setting isChecked here fires the holder's listener, so binding also keeps vals in step
        // with what is shown.
        if (multiSelect) {
            holder.checkBox.visibility = View.VISIBLE
            if (selectAll) {
                holder.checkBox.isChecked = true
            } else if (vals.containsKey(position)) {
                if (!holder.checkBox.isChecked)
                    holder.checkBox.isChecked = true

            } else {
                holder.checkBox.isChecked = false
            }
            M.L(position, vals.containsKey(position), vals.size, holder.checkBox.isChecked)
        } else {
            holder.checkBox.isChecked = false
            holder.checkBox.visibility = View.GONE
        }
        // An entry whose path equals "damal" only gets its checkbox state; no thumbnail, labels or
        // size are applied.
        if (item.oodumPadamEdam == "damal") {

        } else {
            try {
                // The cache name is the path with every "/" turned into ";!piri!;", e.g.
                // "/a/b.mp4" becomes ";!piri!;a;!piri!;b.mp4"; serkum builds the same name, so the
                // two must stay identical.
                val file = File(context.getExternalFilesDir(null),
                        "/kattaiviral/" + item.oodumPadamEdam.replace("/".toRegex(),";!piri!;"))
                if (file.exists()) {
                    Picasso.with(context).load(file).placeholder(R.drawable.nothing).into(holder.im)
                } else {
                    Picasso.with(context).load(R.drawable.nothing).placeholder(R.drawable.nothing).into(holder.im)
                }
                if (folders) {
                    holder.tv.text = FilenameUtils.getName(item.oodumPadamPaguthi)
                    if (item.oodumPadamPaguthi == context.getString(R.string.kadaisi)){
                        // The R.string.kadaisi folder shows IU.oodumPadamEnnikai capped at 100,
                        // e.g. 250 shows "100" and 42 shows "42".
                        holder.num.text = if (IU.oodumPadamEnnikai >= 100) "100" else "${IU.oodumPadamEnnikai}"
                    } else {
                        holder.num.text = "${item.paguthiyilIthanai}"
                    }
                }
                if (!folders) {
                    holder.fol.visibility = View.GONE
                    holder.no.visibility = View.GONE
                }
                // Square tiles fill half the screen width in portrait and a quarter in landscape,
                // minus 2dp for the 1dp margin on each side; with widthPixels 1080 and dpToPx(2) =
                // 4, a portrait tile is 536px.
                if(context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    val rlParam = RelativeLayout
                            .LayoutParams(S.widthPixels / 2 - S.dpToPx(2),
                                    S.widthPixels / 2 - S.dpToPx(2))
                    rlParam.setMargins(S.dpToPx(1), S.dpToPx(1),
                            S.dpToPx(1), S.dpToPx(1))
                    holder.rl.layoutParams = rlParam
                } else{
                    val rlParam = RelativeLayout
                            .LayoutParams(S.widthPixels / 4 - S.dpToPx(2),
                                    S.widthPixels / 4 - S.dpToPx(2))
                    rlParam.setMargins(S.dpToPx(1), S.dpToPx(1),
                            S.dpToPx(1), S.dpToPx(1))
                    holder.rl.layoutParams = rlParam
                }
            } catch (e: NullPointerException) {
                // A NullPointerException here is only logged, leaving the tile partly bound.
                e.printStackTrace()
            }
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    fun removeAt(i: Int) {
        data.removeAt(i)
        notifyItemRemoved(i)
    }

    /**
     * Looks up the tile's views once; its click, long-click and checkbox callbacks read and change
     * the adapter's data, multiSelect and vals.
     */
    inner class OPPidipavar(itemView: View) :
            RecyclerView.ViewHolder(itemView), View.OnClickListener, View.OnLongClickListener {

        var rl = itemView.findViewById<RelativeLayout>(R.id.item)
        var im = itemView.findViewById<ImageView>(R.id.folderpic)
        var tv = itemView.findViewById<TextView>(R.id.foldername)
        var num = itemView.findViewById<TextView>(R.id.foldernum)
        var no = itemView.findViewById<RelativeLayout>(R.id.nofol)
        var fol = itemView.findViewById<RelativeLayout>(R.id.nafol)
        var checkBox = itemView.findViewById<AppCompatCheckBox>(R.id.multisel)

        override fun onClick(v: View?) {
            if (multiSelect) {
                // In multi-select a click only flips the checkbox, and the listener then updates
                // vals.
                oodumPadamMultiSelect?.onMultiClickOodumPadam(position)
                checkBox.isChecked = !checkBox.isChecked
            } else {
                val edam: String = data[position].oodumPadamEdam
                if (folders) {
                            if (data[position].oodumPadamPaguthi == context.getString(R.string.kadaisi)) {
                                // NEW_TASK lets startActivity run from a context that may not be
                                // an Activity.
                                context.startActivity(
                                        Intent(context, OodumPadamPaguthi::class.java)
                                                .putExtra("oodumPadamPaguthi", context.getString(R.string.kadaisi))
                                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                            } else {
                                // The folder is the path with the file name removed, e.g.
                                // "/x/y/v.mp4" with oodumPadamPer "v.mp4" gives "/x/y/".
                                val paguthi = edam.replace(data[position].oodumPadamPer, "")
                                context.startActivity(
                                        Intent(context, OodumPadamPaguthi::class.java)
                                                .putExtra("oodumPadamPaguthi", paguthi)
                                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                            }
                } else {
                    context.startActivity(
                            Intent(context, OodumPadamPaarvai::class.java)
                                    .putExtra("oodumPadamEdam", data[position].oodumPadamEdam)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }
            }
        }

        override fun onLongClick(v: View?): Boolean {
            if (!multiSelect) {
                // The rebind runs on a later layout pass, after multiSelect is set below, so every
                // row then shows its checkbox.
                notifyDataSetChanged()
                oodumPadamMultiSelect?.onMultiClickInitOodumPadam()
                multiSelect = true
            }
            // Checking the pressed tile adds it to vals; returning true consumes the press so
            // onClick does not also fire.
            checkBox.isChecked = true
            return true
        }

        init {
            itemView.setOnClickListener(this)
            itemView.setOnLongClickListener(this)
            checkBox.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                    if (isChecked) {
                        // The containsKey guards make repeated checks or unchecks from rebinding
                        // leave vals unchanged.
                        if (!vals.containsKey(position))
                            vals.put(position, data[position].oodumPadamEdam)
                    } else {
                        if (vals.containsKey(position))
                            vals.remove(position)
                    }
                }
            })

        }
    }

    /**
     * nilamai is the index passed in serkum, so only that row is rebound.
     */
    override fun thayarichachu(nilamai: Int, kuttipadam: String) {
        notifyItemChanged(nilamai)
    }

    fun setZoomScale(zoomscale: Int) {
        // Rebinds every tile so tile sizes and images are applied again.
        notifyDataSetChanged()
    }

    fun setZoomScale(sX: Float, sY: Float) {
        M.L("ZoomScale", sX, sY)
    }

    /**
     * Clears the selection but leaves multiSelect on; the rebind unchecks every box.
     */
    fun dropMulti() {
        selectAll = false
        vals.clear()
        notifyDataSetChanged()
    }

    /**
     * Toggles selectAll; turning it off also clears vals, and turning it on fills vals as rows are
     * bound.
     */
    fun selAll() {
        if (selectAll) {
            selectAll = false
            vals.clear()
        } else
            selectAll = true
        notifyDataSetChanged()
    }

    fun serkum() {
        for (i in 0..data.size - 1) {
            serkum(i)
        }
    }

    /**
     * Sends a request only when no cached file exists; it carries the path, the index and
     * oodumPadamThisai.
     */
    fun serkum(i: Int) {
        val p = data[i]
        try {
            val file = File(context.getExternalFilesDir(null),
                    "/kattaiviral/" + p.oodumPadamEdam.replace("/".toRegex(),";!piri!;"))
            if (!file.exists()) {
                val k = KuttiOodumPadamThagaval()
                k.edam = p.oodumPadamEdam
                k.nilamai = i
                k.suthu = p.oodumPadamThisai
                KuttiPugaiPadamUrivaaki.ser(k, context)
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

}
