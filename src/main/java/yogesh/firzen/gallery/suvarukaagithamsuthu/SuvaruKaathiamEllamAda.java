/*
 * Lists stored image paths in a RecyclerView, drawing each row from a cached file under the app's
 * external files directory, or a blank drawable until that file exists. The constructor registers
 * the adapter with KuttiPugaiPadamUrivaaki and calls serkum, which hands each path lacking a
 * cached file to KuttiPugaiPadamUrivaaki.ser. thayarichachu redraws the row at a given position so
 * it can pick up a new cached file. A click opens PugaiPadamPaarvai with the full list, and a long
 * click removes the entry both from the line file named by folder and from the list.
 */
package yogesh.firzen.gallery.suvarukaagithamsuthu;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

import yogesh.firzen.gallery.R;
import yogesh.firzen.gallery.kuttipadam.KuttiPadamThayaripu;
import yogesh.firzen.gallery.kuttipadam.KuttiPugaiPadamThagaval;
import yogesh.firzen.gallery.kuttipadam.KuttiPugaiPadamUrivaaki;
import yogesh.firzen.gallery.pugaipadam.PugaiPadamPaarvai;
import yogesh.firzen.mukkiasevaigal.M;

public class SuvaruKaathiamEllamAda extends RecyclerView.Adapter<SuvaruKaathiamEllamAda.WallpaperViewHolder> implements KuttiPadamThayaripu{
    private LayoutInflater inflater;
    private List<String> wallpapers;
    private String folder;



    public SuvaruKaathiamEllamAda(Context context, List<String> walls, String folder) {
        // The inflater wraps the application context, and every later context use goes through it.
        inflater = LayoutInflater.from(context.getApplicationContext());
        wallpapers = walls;
        this.folder = folder;
        M.L(wallpapers.size());
        KuttiPugaiPadamUrivaaki.setKuttiPadamThayaripu(this);
        serkum();
    }

    @Override
    public WallpaperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_suvaru_kaagitham_suvaru_kaagithangal, parent, false);
        return new WallpaperViewHolder(view);
    }

    @Override
    public void onBindViewHolder(WallpaperViewHolder holder, int position) {
        String path = wallpapers.get(position);
        // Slashes in the path are replaced so it becomes a single file name, e.g. "/sdcard/a.jpg"
        // becomes ";!piri!;sdcard;!piri!;a.jpg" under kattaiviral.
        File file = new File(inflater.getContext().getExternalFilesDir(null),
                "/kattaiviral/" + path.replaceAll("/", ";!piri!;"));
        if(file.exists())
            Picasso.with(inflater.getContext()).load(file).placeholder(R.drawable.nothing).into(holder.wall);
        else
            Picasso.with(inflater.getContext()).load(R.drawable.nothing).placeholder(R.drawable.nothing).into(holder.wall);
    }

    @Override
    public int getItemCount() {
        return wallpapers.size();
    }


    @Override
    public void thayarichachu(int nilamai, String edam) {
        // Only the row at nilamai is rebound, and it rechecks the cached file. The edam argument
        // is not used.
        notifyItemChanged(nilamai);
    }

    public class WallpaperViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{

        ImageView wall;

        public WallpaperViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            wall = itemView.findViewById(R.id.suvaru);
        }

        @Override
        public void onClick(View v) {
            // The list is copied before it is sent with the clicked position.
            // FLAG_ACTIVITY_NEW_TASK is required because the context is the application context,
            // not an activity.
            inflater.getContext().startActivity(new Intent(inflater.getContext(), PugaiPadamPaarvai.class)
                    .putStringArrayListExtra("passkitta", new ArrayList<>(wallpapers))
                    .putExtra("position", getPosition())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }

        @Override
        public boolean onLongClick(View v) {
            removeAt(getPosition());
            return true;
        }
    }

    /**
     * Line N of the folder file must match list index N, or the wrong line gets deleted. If
     * reading or writing throws IOException, only the in-memory list and the view change.
     */
    public void removeAt(int position){
        try{
            File file = new File(inflater.getContext().getExternalFilesDir(null), folder);
            List<String> list = FileUtils.readLines(file);
            list.remove(position);
            file.delete();
            FileUtils.writeLines(file, list);
        }catch(IOException e){
            e.printStackTrace();
        }
        wallpapers.remove(position);
        notifyItemRemoved(position);
    }

    public void add(String path){
        wallpapers.add(path);
        notifyItemInserted(wallpapers.size()-1);
    }

    public void serkum(){
        // Each entry gets its list index recorded with its path. A NullPointerException skips that
        // entry and the loop continues.
        for(int i=0; i<wallpapers.size(); i++){
            try{
                File file = new File(inflater.getContext().getExternalFilesDir(null),
                        "/kattaiviral/" + wallpapers.get(i).replaceAll("/", ";!piri!;"));
                if(!file.exists()){
                    KuttiPugaiPadamThagaval thagaval = new KuttiPugaiPadamThagaval();
                    thagaval.edam = wallpapers.get(i);
                    thagaval.nilamai = i;
                    KuttiPugaiPadamUrivaaki.ser(thagaval, inflater.getContext());
                }
            }catch(NullPointerException e){
                e.printStackTrace();
            }
        }
    }

}
