/*
 * Shows a horizontal strip of preview thumbnails, one per filter name in IU.availFilters, each
 * made from one bitmap scaled to a 70 dp height. setBitmap makes that scaled copy and asks the
 * adapter to rebind, and each bind then builds its preview by running the matching IU filter on
 * the copy. Item titles come from the same filter list, so list order and the switch in
 * onBindViewHolder must stay aligned. A tap on an item reports its position, with a null filter
 * string, to the OnFilterSelectedListener if one is set.
 */
package yogesh.firzen.gallery.U.V;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import yogesh.firzen.gallery.R;
import yogesh.firzen.gallery.U.IU;
import yogesh.firzen.mukkiasevaigal.S;

/**
 * Module    : FilterStrip
 * Superclass: RecyclerView
 */

public class FilterStrip extends RecyclerView{

    /**
     * Shared by every constructor; init() sets it with a horizontal layout manager, for views
     * inflated from XML too.
     */
    private FilterStripAdapter adapter = new FilterStripAdapter();
    /**
     * Optional; taps are dropped while it is null.
     */
    private OnFilterSelectedListener onFilterSelectedListener;
    /**
     * The scaled copy that every preview is filtered from; constructors without a bitmap leave it
     * null until setBitmap is called.
     */
    private Bitmap bitmap=null;

    FilterStrip(Context context){
        super(context);
        init();
    }

    /**
     * setBitmap can run before init() because the adapter field is created during field
     * initialization, so notifyDataSetChanged has an adapter to call even though it is not
     * attached yet.
     */
    public FilterStrip(Context context, @NonNull Bitmap bitmap){
        super(context);
        this.setBitmap(bitmap);
        init();
    }

    public FilterStrip(Context context, @Nullable AttributeSet attrs){
        super(context, attrs);
        init();
    }

    public FilterStrip(Context context, @Nullable AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init();
    }

    public void setOnFilterSelectedListener(OnFilterSelectedListener l){
        onFilterSelectedListener = l;
    }

    public void setBitmap(Bitmap bitmap){
        // Keeps the source aspect ratio at a fixed 70 dp height: a 400×200 source gives rat 2.0,
        // so the width becomes twice the height in pixels.
        float rat = (float) bitmap.getWidth()/bitmap.getHeight();

        int h = S.dpToPx(70);
        int w = (int)(h * rat);
        // Scales a mutable copy made with the source's config, with filtering off, so the field
        // never holds the caller's bitmap object.
        this.bitmap = Bitmap.createScaledBitmap(bitmap.copy(bitmap.getConfig(), true),w,h, false);
        // Rebinds every item so all previews are recomputed from the new bitmap.
        adapter.notifyDataSetChanged();
    }

    /*
     * Method @ void init()
     *
     * Initialize FilterStrip as a RecyclerView(Horizontal) with its adapter.
     */
    private void init(){

        this.setLayoutManager(new LinearLayoutManager(FilterStrip.this.getContext(),LinearLayoutManager.HORIZONTAL,false));
        this.setAdapter(adapter);
    }


    /*
     * Adapter showing a preview of the bitmap for each available filter.
     */
    private class FilterStripAdapter extends RecyclerView.Adapter<FilterStripAdapter.FilterStripHolder>{

        /**
         * Its size sets the item count and entry i is the title under preview i, so its order must
         * match the switch in onBindViewHolder.
         */
        List<String> data = IU.availFilters;

        public FilterStripAdapter(){

        }

        @Override
        public FilterStripHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = View.inflate(FilterStrip.this.getContext(), R.layout.item_filter_strip, null);
            return new FilterStripHolder(v);
        }

        @Override
        public void onBindViewHolder(FilterStripHolder holder, int position) {

            // Each bind recomputes its preview from the scaled bitmap: index 0 shows it
            // unfiltered, 1 grey scale, 2 inverted, and 3 to 6 apply sepia toning with four
            // different integer triples. Only indexes 0 to 6 set an image.
            switch(position){
                case 0:
                    holder.f_img.setImageBitmap(bitmap);
                    break;
                case 1:
                    holder.f_img.setImageBitmap(IU.getGreyScale(bitmap));
                    break;
                case 2:
                    holder.f_img.setImageBitmap(IU.getInvert(bitmap));
                    break;
                case 3:
                    holder.f_img.setImageBitmap(IU.getSepiaToningEffect(bitmap, 60, 30, 15));
                    break;
                case 4:
                    holder.f_img.setImageBitmap(IU.getSepiaToningEffect(bitmap, 60, 15, 15));
                    break;
                case 5:
                    holder.f_img.setImageBitmap(IU.getSepiaToningEffect(bitmap, 15, 60, 15));
                    break;
                case 6:
                    holder.f_img.setImageBitmap(IU.getSepiaToningEffect(bitmap, 15, 15, 60));
                    break;
            }

            holder.f_tit.setText(data.get(position));
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        class FilterStripHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

            TextView f_tit;
            ImageView f_img;

            public FilterStripHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                f_tit = itemView.findViewById(R.id.filt_name);
                f_img = itemView.findViewById(R.id.filt_img);
            }

            @Override
            public void onClick(View v) {
                // Passes the holder's position and null as the filter.
                if(onFilterSelectedListener!=null){
                    onFilterSelectedListener.onFilterSelected(getPosition(), null);
                }
            }
        }
    }
}
