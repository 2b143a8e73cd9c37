/*
 * Grid adapter over wallpaper list names: each row shows the name, a cached thumbnail of the
 * list's first entry and, outside multi-select, a radio mark on the list stored as "whichFolder".
 * A long press switches to multi-select mode, in which checkboxes replace the radio mark and the
 * vals map, keyed by adapter position, holds the chosen names. A tap then toggles a row and
 * reports it through the PugaiPadamMultiSelect callback, while outside that mode a tap opens
 * SuvaruKaagithamPaguthi for the list. removeAt keeps folders.yog and the stored "whichFolder"
 * index in step with the in-memory list.
 */
package yogesh.firzen.gallery.suvarukaagithamsuthu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.io.FileUtils;

import yogesh.firzen.gallery.R;
import yogesh.firzen.gallery.pugaipadam.PugaiPadamMultiSelect;
import yogesh.firzen.mukkiasevaigal.M;
import yogesh.firzen.mukkiasevaigal.P;

public class SuvaruKaagithamPaguthiAda extends RecyclerView.Adapter<SuvaruKaagithamPaguthiAda.WallfolderHolder> {
    private LayoutInflater inflater;
    private List<String> folders;
    /**
     * Selected rows, position to list name; insertion order is kept, and entries are keyed by
     * position, so they aren't moved when items are removed or added.
     */
    private LinkedHashMap<Integer, String> vals = new LinkedHashMap<>();
    /**
     * Set by onLongClick; dropMulti doesn't reset it, so callers leaving the mode set it back
     * themselves.
     */
    public boolean multiSelect = false;
    public boolean selectAll = false;
    private int def = 0;
    private PugaiPadamMultiSelect pugaiPadamMultiSelect;

    public SuvaruKaagithamPaguthiAda(Context context, List<String> data) {
        inflater = LayoutInflater.from(context);
        this.folders = data;
    }

    public void setPugaiPadamMultiSelect(PugaiPadamMultiSelect pugaiPadamMultiSelect) {
        this.pugaiPadamMultiSelect = pugaiPadamMultiSelect;
    }


    @Override
    public WallfolderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WallfolderHolder(inflater.inflate(R.layout.item_suvaru_kaagitham_paguthigal, parent, false));
    }

    @Override
    public void onBindViewHolder(WallfolderHolder holder, int position) {
        holder.label.setText(folders.get(position));
        // "whichFolder" is read again on every bind, so after it changes a notify is enough to
        // move the radio mark.
        int which = P.getInt(inflater.getContext(), "whichFolder");
        def = 0;
        try {
            // Each list name is also a file name under the external files directory; its first
            // line is the path of the image used for the thumbnail.
            String first = FileUtils.readLines(new File(inflater.getContext().getExternalFilesDir(null), folders.get(position))).get(0);

            // thumbnail of the folder's first image, cached with path separators replaced
            File f = new File(inflater.getContext().getExternalFilesDir(null), "kattaiviral/" + first.replaceAll("/", ";!piri!;"));
            Picasso.with(inflater.getContext()).load(f).placeholder(R.drawable.nothing).into(holder.picture);
        } catch (IOException | IndexOutOfBoundsException e) {
            e.printStackTrace();
            Picasso.with(inflater.getContext()).load(R.drawable.nothing).into(holder.picture);
        }
        if (multiSelect) {
            holder.selectRadio.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);
            // With selectAll set, every position is already in vals; the box is checked to show
            // it.
            if (selectAll)
                holder.checkBox.setChecked(true);
            else {
                // These setChecked calls also run the checkbox listener, which brings vals in line
                // for this position when a recycled holder carried another row's state.
                if (vals.containsKey(position)) {
                    if (!holder.checkBox.isChecked())
                        holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
            }
            M.L(position, vals.containsKey(position), vals.size(), holder.checkBox.isChecked());
        } else {
            holder.checkBox.setChecked(false);
            holder.checkBox.setVisibility(View.GONE);
            // Outside multi-select only the row whose position equals the stored index shows its
            // radio button; for example with "whichFolder" at 2 only the third row shows it.
            if (position == which) {
                holder.selectRadio.setChecked(true);
                holder.selectRadio.setVisibility(View.VISIBLE);

            } else {
                holder.selectRadio.setChecked(false);
                holder.selectRadio.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    /**
     * Only swaps the list; nothing is notified, so rows change on the next notify, such as
     * suthu().
     */
    public void changeData(List<String> data) {
        this.folders = data;
    }

    /**
     * Any broadcast it gets rebinds every row.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SuvaruKaagithamPaguthiAda.this.notifyDataSetChanged();
        }
    };

    /**
     * Removes the row, then rewrites folders.yog from the remaining list and finds the stored list
     * again by name so its index stays right.
     */
    public void removeAt(int pos) {
        folders.remove(pos);
        notifyItemRemoved(pos);
        try {
            int which = P.getInt(inflater.getContext(), "whichFolder");
            // The stored index is resolved against the file before it is rewritten, because the
            // in-memory list already lacks the removed entry.
            String folder = FileUtils.readLines(new File(inflater.getContext().getExternalFilesDir(null), "folders.yog")).get(which);
            M.L("boowsbefore", which + "\t\t" + folder);
            FileUtils.forceDelete(new File(inflater.getContext().getExternalFilesDir(null), "folders.yog"));
            FileUtils.writeLines(new File(inflater.getContext().getExternalFilesDir(null), "folders.yog"), folders, "\n", true);
            // For example with A, B, C and "whichFolder" 2 (C), removing A writes B, C and saves
            // 1; if the removed list was the stored one, indexOf gives -1 and 0 is saved.
            int i = FileUtils.readLines(new File(inflater.getContext().getExternalFilesDir(null), "folders.yog")).indexOf(folder);
            if (i < 0)
                i = 0;
            P.save(inflater.getContext(), "whichFolder", i);
            M.L("boowsafter", FileUtils.readLines(new File(inflater.getContext().getExternalFilesDir(null), "folders.yog")).indexOf(folder) + "\t\t" + folder);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds in memory only; folders.yog is not written here.
     */
    public void add(String folder) {
        folders.add(folder);
        notifyItemInserted(folders.size() - 1);
    }

    class WallfolderHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView picture;
        TextView label;
        AppCompatRadioButton selectRadio;
        AppCompatCheckBox checkBox;

        public WallfolderHolder(View itemView) {
            super(itemView);
            picture = itemView.findViewById(R.id.nammapic);
            label = itemView.findViewById(R.id.paguthi_per);
            selectRadio = itemView.findViewById(R.id.sel);
            itemView.findViewById(R.id.r).setOnClickListener(this);
            itemView.findViewById(R.id.r).setOnLongClickListener(this);

            checkBox = itemView.findViewById(R.id.multisel);
            // Keeps vals in step with the box, whether the user checks it or bind, onClick or
            // onLongClick sets it.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (!vals.containsKey(getPosition()))
                            vals.put(getPosition(), folders.get(getPosition()));
                    } else {
                        if (vals.containsKey(getPosition()))
                            vals.remove(getPosition());

                    }

                }
            });
        }

        @Override
        public void onClick(View v) {
            // In multi-select a tap reports the position and flips the box, and the listener above
            // then adds or removes the entry in vals.
            if (multiSelect && pugaiPadamMultiSelect != null) {
                pugaiPadamMultiSelect.onMultiClickPugaiPadam(getPosition());
                checkBox.setChecked(!checkBox.isChecked());
            } else if (!multiSelect) {
                // Outside multi-select a tap opens the list's wallpapers.
                inflater.getContext().startActivity(new Intent(inflater.getContext(), SuvaruKaagithamPaguthi.class)
                        .putExtra("paguthi", folders.get(getPosition())));
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (!multiSelect) {
                // The rebind this requests runs on a later layout pass, after multiSelect is set,
                // so every row switches to checkboxes.
                notifyDataSetChanged();
                if (pugaiPadamMultiSelect != null)
                    pugaiPadamMultiSelect.onMultiClickInitPugaiPadam();
                multiSelect = true;
            }
            checkBox.setChecked(true);
            return true;
        }
    }

    public void suthu() {
        notifyDataSetChanged();
    }

    /**
     * Clears the selection and select-all and redraws the rows.
     */
    public void dropMulti() {
        selectAll = false;
        vals.clear();
        notifyDataSetChanged();
    }

    /**
     * Toggles select-all. Turning it off also clears vals, while turning it on puts every folder
     * in vals, shown or not.
     */
    public void selAll() {
        if (selectAll) {
            selectAll = false;
            vals.clear();
        } else {
            selectAll = true;
            for (int i = 0; i < folders.size(); i++) vals.put(i, folders.get(i));
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own map, not a copy, so changes made through it change the selection.
     */
    public LinkedHashMap<Integer, String> getSelected() {
        return vals;
    }
}
