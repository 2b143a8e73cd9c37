/*
 * RecyclerView adapter showing a grid of photo entries or, when folders is true, folder cells with
 * a count, using thumbnails cached under kattaiviral in the external files directory. On creation
 * and on each addData it asks KuttiPugaiPadamUrivaaki to build missing thumbnails. It registers
 * itself as that class's callback, so a finished thumbnail refreshes the cell at the reported
 * position. A long press starts multi-select, after which checkbox changes fill vals with
 * position-to-path pairs; selAll and dropMulti reset that state. Taps open PugaiPadamPaguthi for a
 * folder or PugaiPadamPaarvai for a photo.
 */
package yogesh.firzen.gallery.pugaipadam;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.apache.commons.io.FilenameUtils;

import yogesh.firzen.gallery.R;
import yogesh.firzen.gallery.U.IU;
import yogesh.firzen.gallery.U.T;
import yogesh.firzen.gallery.kuttipadam.KuttiPadamThayaripu;
import yogesh.firzen.gallery.kuttipadam.KuttiPugaiPadamThagaval;
import yogesh.firzen.gallery.kuttipadam.KuttiPugaiPadamUrivaaki;
import yogesh.firzen.mukkiasevaigal.M;
import yogesh.firzen.mukkiasevaigal.S;

public class PPNiruvanar extends RecyclerView.Adapter<PPNiruvanar.PPPidipavar> implements KuttiPadamThayaripu {
    public int cxtedam = -1;
    /**
     * selectAll only changes how checkboxes are bound; vals gains entries only through the
     * checkbox listener, so with selectAll it holds just the positions bound so far.
     */
    public boolean multiSelect = false, selectAll = false;
    private Context context;
    private LinkedList<PugaiPadamOdaThagaval> data;
    private PugaiPadamMultiSelect pugaiPadamMultiSelect;
    private boolean kadaisi = false, folders;
    /**
     * Selected positions mapped to pugaiPadamEdam, kept in step by the checkbox listener;
     * getSelected hands out this same map.
     */
    private LinkedHashMap<Integer, String> vals = new LinkedHashMap<>();
    /**
     * zoomscale sets the column count in onBindViewHolder; toolbarHeight sizes the "damal" cells.
     */
    private int toolbarHeight, zoomscale = 0;


    /**
     * Keeps the caller's list itself and registers as the only photo thumbnail listener, replacing
     * any earlier adapter. It then queues thumbnails for every item.
     */
    public PPNiruvanar(Context context, LinkedList<PugaiPadamOdaThagaval> data, boolean folders) {
        this.context = context;
        this.data = data;
        this.folders = folders;
        M.L("boocount", data.size());
        KuttiPugaiPadamUrivaaki.setKuttiPadamThayaripu(this);
        serkum();
    }

    /**
     * Starts empty without queuing anything; items and their thumbnail jobs arrive through
     * addData.
     */
    public PPNiruvanar(Context context, boolean folders) {
        this.context = context;
        this.data = new LinkedList<>();
        this.folders = folders;
        M.L("boocount", data.size());
        KuttiPugaiPadamUrivaaki.setKuttiPadamThayaripu(this);
    }

    public void setPugaiPadamMultiSelect(PugaiPadamMultiSelect thagaval) {
        pugaiPadamMultiSelect = thagaval;
    }

    public void addData(PugaiPadamOdaThagaval tha) {
        if (tha != null) {
            data.add(tha);
            // The job is queued with the new item's index, which comes back as the position for
            // notifyItemChanged when its thumbnail is ready.
            serkum(data.size() - 1);
            notifyItemInserted(data.size() - 1);
        }
    }


    /**
     * Appends each item with its own thumbnail job and insert notification; null adds nothing.
     */
    public void addData(LinkedList<PugaiPadamOdaThagaval> tha) {
        if (tha != null) {
            for (PugaiPadamOdaThagaval fes : tha) {

                data.add(fes);
                serkum(data.size() - 1);
                notifyItemInserted(data.size() - 1);
            }
        }
    }

    public LinkedList<PugaiPadamOdaThagaval> getData() {
        return data;
    }

    private void addScroller() {
        PugaiPadamOdaThagaval p = new PugaiPadamOdaThagaval();
        p.pugaiPadamEdam = "damal";
        data.add(0, p);
        data.add(1, p);

        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.actionBarSize});
        toolbarHeight = (int) styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();

    }

    @Override
    public PPPidipavar onCreateViewHolder(ViewGroup parent, int viewType) {


        View view = LayoutInflater.from(context).inflate(R.layout.item_pugaipadam, parent, false);

        return new PPPidipavar(view);
    }

    @Override
    public void onBindViewHolder(PPPidipavar holder, int position) {

        PugaiPadamOdaThagaval padam = data.get(position);
        // Checkbox state is set on every bind because holders are recycled and would otherwise
        // show another position's state. setChecked fires the listener when the state changes, so
        // binding also updates vals.
        if (multiSelect) {
            holder.checkBox.setVisibility(View.VISIBLE);
            if (selectAll) {
                holder.checkBox.setChecked(true);
            } else {
                if (vals.containsKey(position)) {
                    if (!holder.checkBox.isChecked()) {
                        holder.checkBox.setChecked(true);
                    }
                } else {
                    holder.checkBox.setChecked(false);
                }
            }
            M.L(position, vals.containsKey(position), vals.size(), holder.checkBox.isChecked());
        } else {
            holder.checkBox.setChecked(false);
            holder.checkBox.setVisibility(View.GONE);
        }
        // "damal" entries get a toolbarHeight square and no image.
        if (padam.pugaiPadamEdam.equals("damal")) {
            M.L("damal" + toolbarHeight);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(toolbarHeight, toolbarHeight);
            holder.rl.setLayoutParams(params);

            params.setMargins(S.dpToPx(1),
                    S.dpToPx(1),
                    S.dpToPx(1),
                    S.dpToPx(1));

        } else {

            try {
                // Same flat name as KuttiPugaiPadamUrivaaki. Until the file exists the nothing
                // drawable shows, and thayarichachu rebinds the cell once the file is written.
                File thumb = new File(context.getExternalFilesDir(null), "/kattaiviral/" + padam.pugaiPadamEdam.replaceAll("/", ";!piri!;"));

                if (thumb.exists()) {
                    Picasso.with(context).load(thumb).placeholder(R.drawable.nothing).into(holder.im);
                } else {
                    Picasso.with(context).load(R.drawable.nothing).placeholder(R.drawable.nothing).into(holder.im);

                }
                if (folders) {
                    holder.tv.setText(FilenameUtils.getName(padam.pugaiPadamPaguthi));
                    String aathaadha = padam.pugaiPadamEdam;
                    if (padam.pugaiPadamPaguthi.equals(context.getString(R.string.kadaisi))) {
                        // The recent folder shows IU.pugaiPadamEnnikai capped at 100, so 250 shows
                        // "100" and 42 shows "42"; other folders show paguthiyilIthanai.
                        if (IU.pugaiPadamEnnikai >= 100) {
                            holder.num.setText("100");
                        } else {
                            holder.num.setText(IU.pugaiPadamEnnikai + "");
                        }
                    } else {
                        holder.num.setText(padam.paguthiyilIthanai + "");
                    }
                }
                if (!folders) {
                    holder.fol.setVisibility(View.GONE);
                    holder.no.setVisibility(View.GONE);
                }

                RelativeLayout.LayoutParams params;
                // Cells are square: the screen width over the column count of the zoom level (2, 3
                // or 4 in portrait, 4, 6 or 8 in landscape), less 2 dp for the 1 dp margins. For
                // example, a width of 1080 px at 2x density gives 538 px for 2 columns.
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // In portrait
                    params = new RelativeLayout.LayoutParams(S.widthPixels / (2 - zoomscale) - (S.dpToPx(2)),
                            S.widthPixels / (2 - zoomscale) - S.dpToPx(2));

                } else {
                    // In landscape
                    params = new RelativeLayout.LayoutParams(S.widthPixels / (4 - 2 * zoomscale) - (S.dpToPx(2)),
                            S.widthPixels / (4 - 2 * zoomscale) - S.dpToPx(2));

                }
                params.setMargins(S.dpToPx(1),
                        S.dpToPx(1),
                        S.dpToPx(1),
                        S.dpToPx(1));
                holder.rl.setLayoutParams(params);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void removeAt(int position) {
        data.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Called from the worker's onPostExecute with the job's nilamai. Refreshing that position
     * rebinds it and loads the new file, so the path argument is not needed.
     */
    @Override
    public void thayarichachu(int id, String edam) {
        notifyItemChanged(id);
    }

    /**
     * k of 0, -1 and -2 gives 2, 3 and 4 portrait columns, since the divisors are 2 - k and 4 -
     * 2k; every cell is then rebound at the new size.
     */
    public void setZoomScale(int k) {
        this.zoomscale = k;
        notifyDataSetChanged();
    }

    /**
     * Only logs the two values; the grid changes only through the int overload.
     */
    public void setZoomScale(float k, float j) {
        M.L("ZoomScale", new Object[]{k, j});
    }

    /**
     * Clears the selection but leaves multiSelect on; the caller turns that off through the public
     * field.
     */
    public void dropMulti() {
        selectAll = false;
        vals.clear();
        notifyDataSetChanged();
    }

    public LinkedHashMap<Integer, String> getSelected() {
        return vals;
    }

    /**
     * Toggles selectAll; turning it off also empties vals, so the rebinding unchecks every box.
     */
    public void selAll() {
        if (selectAll) {
            selectAll = false;
            vals.clear();
        } else {
            selectAll = true;
        }
        notifyDataSetChanged();
    }

    public void serkum() {
        for (int i = 0; i < data.size(); i++) {
            serkum(i);
        }
    }

    /**
     * Queues a job for item i, with i as nilamai and pugaiPadamThisai as suthu, unless its
     * thumbnail already exists; a null pugaiPadamEdam is caught and skipped.
     */
    public void serkum(int i) {
        PugaiPadamOdaThagaval padam = data.get(i);

        try {
            File thumb = new File(context.getExternalFilesDir(null), "/kattaiviral/" + padam.pugaiPadamEdam.replaceAll("/", ";!piri!;"));
            if (!thumb.exists()) {
                KuttiPugaiPadamThagaval thagaval = new KuttiPugaiPadamThagaval();
                thagaval.edam = padam.pugaiPadamEdam;
                thagaval.nilamai = i;
                thagaval.suthu = padam.pugaiPadamThisai;
                KuttiPugaiPadamUrivaaki.ser(thagaval, context);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void kadaisi(boolean a) {
        kadaisi = a;
    }

    class PPPidipavar extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        RelativeLayout rl, no, fol;
        ImageView im;
        TextView tv, num;
        AppCompatCheckBox checkBox;


        public PPPidipavar(View itemView) {

            super(itemView);
            rl = itemView.findViewById(R.id.item);
            im = itemView.findViewById(R.id.folderpic);
            tv = itemView.findViewById(R.id.foldername);
            num = itemView.findViewById(R.id.foldernum);
            no = itemView.findViewById(R.id.nofol);
            fol = itemView.findViewById(R.id.nafol);
            checkBox = itemView.findViewById(R.id.multisel);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            // Keeps vals matched to the checked boxes by position, covering both clicks and
            // setChecked calls made during binding.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        if (!vals.containsKey(getPosition())) {
                            vals.put(getPosition(), data.get(getPosition()).pugaiPadamEdam);
                        }
                    } else {
                        if (vals.containsKey(getPosition())) {
                            vals.remove(getPosition());
                        }
                    }
                }
            });
        }

        @Override
        public void onClick(View view) {

            // In multi-select a tap reports the position, then flips the checkbox, which updates
            // vals through the listener; with no listener set, the tap does nothing.
            if (multiSelect) {
                if (pugaiPadamMultiSelect != null) {
                    pugaiPadamMultiSelect.onMultiClickPugaiPadam(getPosition());
                    checkBox.setChecked(!checkBox.isChecked());
                }

            } else {

                String edam = data.get(getPosition()).pugaiPadamEdam;
                if (folders) {
                    // The recent folder opens by its kadaisi name. Others open by edam with
                    // pugaiPadamPer removed, so /sdcard/DCIM/a.jpg with a.jpg gives /sdcard/DCIM/.
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an
                    // Activity.
                    if (data.get(getPosition()).pugaiPadamPaguthi.equals(context.getString(R.string.kadaisi))) {
                        context.startActivity(new Intent(context, PugaiPadamPaguthi.class)
                                .putExtra("pugaiPadamPaguthi", context.getString(R.string.kadaisi)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    } else {
                        String paguthi = edam.replace(data.get(getPosition()).pugaiPadamPer, "");
                        context.startActivity(new Intent(context, PugaiPadamPaguthi.class)
                                .putExtra("pugaiPadamPaguthi", paguthi).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                } else {

                    // The viewer receives the photos of this grid, recent or of one folder, and
                    // the tapped position.
                    context.startActivity(new Intent(context, PugaiPadamPaarvai.class)
                            .putStringArrayListExtra("passkitta", new ArrayList<>(T.pugaiPadamEdamEdu(data)))
                            .putExtra("position", getPosition()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

                }
            }
        }


        @Override
        public boolean onLongClick(View view) {
            // notifyDataSetChanged only schedules rebinding, so cells are bound after multiSelect
            // is set below and show their checkboxes. Returning true keeps the press from also
            // reaching onClick.
            if (!multiSelect) {
                notifyDataSetChanged();
                if (pugaiPadamMultiSelect != null) {
                    pugaiPadamMultiSelect.onMultiClickInitPugaiPadam();
                }
                multiSelect = true;
            }
            checkBox.setChecked(true);
            return true;
        }
    }


}
