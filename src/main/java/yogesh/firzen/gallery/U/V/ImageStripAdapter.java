/*
 * Binds a list of PugaiPadamOdaThagaval items to a horizontal strip of thumbnails, highlighting
 * the current item. Each row looks for a cached thumbnail file under the app's external files
 * directory, named from the item's pugaiPadamEdam path. The constructor registers this adapter
 * through KuttiPugaiPadamUrivaaki.setKuttiPadamThayaripu and then calls serkum, which hands every
 * item without a cached file to KuttiPugaiPadamUrivaaki.ser. When thayarichachu is called with a
 * row index, that row is rebound and picks up its file. currentSet moves the highlight, and addAt
 * and removeAt edit the list with matching change notifications.
 */
package yogesh.firzen.gallery.U.V;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

import yogesh.firzen.gallery.R;
import yogesh.firzen.gallery.kuttipadam.KuttiPadamThayaripu;
import yogesh.firzen.gallery.kuttipadam.KuttiPugaiPadamThagaval;
import yogesh.firzen.gallery.kuttipadam.KuttiPugaiPadamUrivaaki;
import yogesh.firzen.gallery.pugaipadam.PugaiPadamOdaThagaval;
import yogesh.firzen.mukkiasevaigal.M;

/**
 * Module    : ImageStripAdapter
 */

public class ImageStripAdapter  extends RecyclerView.Adapter<ImageStripAdapter.ImageStripHolder>
implements KuttiPadamThayaripu{


    /**
     * The caller's list itself is stored, so addAt and removeAt also change the caller's list.
     */
    private List<PugaiPadamOdaThagaval> data;
    private Context context;
    /**
     * Index of the highlighted item; it starts at 0, so the first item is highlighted until
     * currentSet is called.
     */
    private int position;

    private ImageStripItemClickListener imageStripInterface;

    public ImageStripAdapter(List<PugaiPadamOdaThagaval> data , ImageStripItemClickListener l, Context context){
        this.context = context;
        this.data = data;
        this.imageStripInterface = l;
        // Registers before serkum runs, so this adapter is already in place when the thumbnail
        // requests are made.
        KuttiPugaiPadamUrivaaki.setKuttiPadamThayaripu(this);
        serkum(this.context);
    }


    class ImageStripHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        ImageView image;
        RelativeLayout cover;

        public ImageStripHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img);
            cover = itemView.findViewById(R.id.cover);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(imageStripInterface != null) {
                imageStripInterface.onClick(getPosition());
            }
        }
    }

    @Override
    public ImageStripHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = View.inflate(context, R.layout.item_strip, null);
        return new ImageStripHolder(view);
    }


    @Override
    public void onBindViewHolder(ImageStripHolder holder, int position) {

        // Every "/" in pugaiPadamEdam becomes ";!piri!;" so the whole path fits in one file name:
        // "/a/b.jpg" maps to kattaiviral/;!piri!;a;!piri!;b.jpg. serkum builds the same name, so
        // both must change together.
        File f = new File(context.getExternalFilesDir(null) , "/kattaiviral/"+data.get(position).pugaiPadamEdam.replaceAll("/", ";!piri!;"));
        if(f.exists()){
            Picasso.with(context).load(f).placeholder(R.drawable.nothingw).into(holder.image);
        }else{
            // Same path with its extension swapped for .ASHT, for example ...;b.jpg becomes
            // ...;b.ASHT; if that file exists the row shows imgno instead.
            String marker = FilenameUtils.removeExtension(f.getAbsolutePath())+".ASHT";
            if(new File(marker).exists()){
                Bitmap b = null;
                // Context.getDrawable exists only from API 21, the first level above KITKAT_WATCH;
                // older levels use Resources.getDrawable.
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH){
                    b = ((BitmapDrawable)context.getDrawable(R.drawable.imgno)).getBitmap();
                }else{
                    b = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.imgno)).getBitmap();
                }
                holder.image.setImageBitmap(b);
            }else{
                // With neither file present the row shows the nothingw placeholder until
                // thayarichachu rebinds it.
                holder.image.setImageResource(R.drawable.nothingw);
            }
        }

        M.L("imgsrtip", position == this.position);
        // Rebinding is the only way the colour changes, which is why currentSet notifies both the
        // old and the new index.
        if(position == this.position){
            holder.cover.setBackgroundColor(Color.parseColor("#3CA6BB"));
        }else{
            holder.cover.setBackgroundColor(Color.parseColor("#212121"));
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void thayarichachu(int nilamai, String kuttipadam) {
        M.L("cropping", "rec "+nilamai);
        notifyItemChanged(nilamai);
    }

    public void addAt(int cropPosition, PugaiPadamOdaThagaval p) {
        // Inserting shifts every later index by one; notifyItemInserted keeps the view in step.
        data.add(cropPosition, p);
        notifyItemInserted(cropPosition);
    }

    public void removeAt(int pos){
        data.remove(pos);
        notifyItemRemoved(pos);
    }

    /**
     * Refreshes the previous position, so its highlight is cleared however far away it is, and the
     * new position with up to three rows on each side.
     */
    public void currentSet(int position){
        // Reads the old index before it is overwritten. Example: moving to 1 in a five-item list
        // notifies the old index, then 1, 0, 2, 3 and 4, while the bounds checks skip -1 and -2.
        notifyItemChanged(this.position);
        this.position = position;
        notifyItemChanged(position);
        if(position-1>-1){
            notifyItemChanged(position-1);
        }
        if(position+1<data.size()){
            notifyItemChanged(position+1);
        }
        if(position-2>-1){
            notifyItemChanged(position-2);
        }
        if(position+2<data.size()){
            notifyItemChanged(position+2);
        }
        if(position-3>-1){
            notifyItemChanged(position-3);
        }
        if(position+3<data.size()){
            notifyItemChanged(position+3);
        }

    }

    /**
     * Skips items whose cache file already exists. Every other item is sent to ser with its path,
     * its list index as nilamai, and its pugaiPadamThisai as suthu.
     */
    public void serkum(Context context){
        for(int i=0; i<data.size(); i++){
            PugaiPadamOdaThagaval p = data.get(i);
            File f = new File(context.getExternalFilesDir(null) , "/kattaiviral/" + p.pugaiPadamEdam.replaceAll("/", ";!piri!;"));
            if(!f.exists()){
                KuttiPugaiPadamThagaval k = new KuttiPugaiPadamThagaval();
                k.edam = p.pugaiPadamEdam;
                k.nilamai = i;
                k.suthu = p.pugaiPadamThisai;
                KuttiPugaiPadamUrivaaki.ser(k, context);
                M.L("caching", "\t\t"+i);
            }
        }
    }
}
