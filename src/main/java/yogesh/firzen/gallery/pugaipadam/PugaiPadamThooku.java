/*
 * Picks one or several images from a single media folder and returns them to the calling activity.
 * onCreate reads the mode and folder from the launching intent, sets up a 2- or 4-column grid, and
 * starts ListAllPics, which queries the media store off the UI thread and feeds each image to
 * PugaiPadamThookuAda through addData. The adapter keeps the selection as row positions and queues
 * missing thumbnails. The Done menu item turns that selection into content URIs in the result
 * intent and finishes. GetImageMedia converts a file path into a Uri that can be handed to other
 * apps.
 */
package yogesh.firzen.gallery.pugaipadam;

import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import yogesh.firzen.gallery.R;
import yogesh.firzen.gallery.U.T;
import yogesh.firzen.gallery.kuttipadam.KuttiPadamThayaripu;
import yogesh.firzen.gallery.kuttipadam.KuttiPugaiPadamThagaval;
import yogesh.firzen.gallery.kuttipadam.KuttiPugaiPadamUrivaaki;
import yogesh.firzen.mukkiasevaigal.M;

public class PugaiPadamThooku extends AppCompatActivity {

    /**
     * True for multi-select mode; it is fixed at creation from the "palathu" extra and passed to
     * the adapter, so it decides both the row widgets and the shape of the result intent.
     */
    private boolean mul;
    private PugaiPadamThookuAda adapter;
    /**
     * Request value received as "req"; it is echoed back as the "requestCode" extra, and only in
     * single-pick results.
     */
    private int request=-1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_main);

        mul=getIntent().getBooleanExtra("palathu",false);
        // getExtras() is used directly, so the launching intent must carry extras;
        // PugaiPadamThookuMain always supplies "req", and a missing key reads as 0.
        request=getIntent().getExtras().getInt("req");
        String oruPadamFolder=getIntent().getStringExtra("pugaiPadamPaguthi");
        // Unless the whole-gallery string was passed, the value is cut at its last '/'; e.g.
        // "/sdcard/DCIM/Camera/" becomes "/sdcard/DCIM/Camera", and its last segment "Camera"
        // becomes the title.
        if(!oruPadamFolder.equals(getString(R.string.ella_pugai_padangal)))
            oruPadamFolder=oruPadamFolder.substring(0,oruPadamFolder.lastIndexOf('/'));
        M.L("From PugaiPadamThooku",mul,request,oruPadamFolder);
        getSupportActionBar().setTitle(FilenameUtils.getName(oruPadamFolder));
        RecyclerView rv= findViewById(R.id.recyc);
        adapter=new PugaiPadamThookuAda(mul);
        rv.setAdapter(adapter);
        // Two columns in portrait, four in any other orientation.
        int noPaguthi;
        if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
            noPaguthi=2;
        else noPaguthi=4;
        rv.setLayoutManager(new GridLayoutManager(this,noPaguthi));
        // The thread pool executor keeps this listing from queuing behind other AsyncTasks on the
        // default serial executor.
        new ListAllPics(adapter,getContentResolver(),oruPadamFolder).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_sel, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled=false;
        // Only the done item is handled here, and every path through it sets a result and finishes
        // the activity.
        if(item.getItemId()==R.id.done){
            if(mul){

                // getLocs only maps stored positions to paths, so its size is just the selection
                // count; the content URIs are read from data directly below.
                if(adapter.getLocs().size()>0) {
                    Intent i = new Intent();
                    List<String> locs=adapter.getLocs();
                    ArrayList<Parcelable> list = new ArrayList<>();
                    ClipData clipdata=null;
                    for (int l = 0; l < locs.size(); l++) {
                        // the l-th selected picture, not the l-th picture of the list
                        PugaiPadamOdaThagaval selected=adapter.data.get(Integer.parseInt(adapter.locs.get(l)));
                        M.L("boomul",selected.pugaiPadamUllaMukkiyam);
                        // The first URI creates the ClipData and later ones are appended as items,
                        // so the clip lists the selection in click order.
                        if(clipdata==null)
                            clipdata=ClipData.newUri(getContentResolver(),"Images",Uri.parse(selected.pugaiPadamUllaMukkiyam));
                        else
                            clipdata.addItem(new ClipData.Item(Uri.parse(selected.pugaiPadamUllaMukkiyam)));

                        list.add(Uri.parse(selected.pugaiPadamUllaMukkiyam));
                    }
                    // Intent.setClipData exists only from API 16, so older receivers get the URIs
                    // through EXTRA_STREAM alone.
                    if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        i.setClipData(clipdata);
                    }

                    i.putParcelableArrayListExtra(Intent.EXTRA_STREAM,list);
                    // Lets the receiving activity read the returned content URIs.
                    i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


                    setResult(RESULT_OK,i);
                }else{
                    // An empty selection still reports RESULT_OK, but with no data intent.
                    setResult(RESULT_OK,null);
                }
                finish();
            }else{
                // getLoc is null while no row is picked (loc is -1), and isEmpty treats that null
                // as empty.
                if(!TextUtils.isEmpty(adapter.getLoc())){

                    // This is the media-store content URI of the picked row, not its file path.
                    Uri uri= Uri.parse(adapter.getLocUri());

                    Intent i=new Intent();
                    i.putExtra("requestCode",request);
                    i.setDataAndType(uri,"image/*");
                    i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    M.L("From PugaiPadamThooku picked",uri);

                    setResult(RESULT_OK,i);
                    finish();
                }else{
                    setResult(RESULT_OK,null);
                }
                finish();

            }
            handled=true;
        }else handled= super.onOptionsItemSelected(item);

        return handled;
    }


    /**
     * Grid adapter holding the folder's images in arrival order. A selection is kept as row
     * positions (loc in single mode, string positions in locs in multi mode), so those positions
     * stay valid only while data keeps its order.
     */
    class PugaiPadamThookuAda extends RecyclerView.Adapter<PugaiPadamThookuAda.PugaiPadamThookuHolder> implements KuttiPadamThayaripu{

        private List<PugaiPadamOdaThagaval> data=new LinkedList<>();
        private boolean isMultiple;
        private List<String> locs=new LinkedList<>();
        /**
         * loc is the picked row in single mode and preloc the row picked before it; -1 means none.
         */
        private int loc=-1,preloc=-1;
        public PugaiPadamThookuAda(List<PugaiPadamOdaThagaval> data, boolean multi){
            this.data=data;
            this.isMultiple=multi;
            // Passes this adapter to KuttiPugaiPadamUrivaaki as its KuttiPadamThayaripu;
            // thayarichachu below refreshes rows by position.
            KuttiPugaiPadamUrivaaki.setKuttiPadamThayaripu(this);
            // Queues thumbnails for every row of the preloaded list.
            serkum();
        }

        public PugaiPadamThookuAda(boolean multi){
            this.isMultiple=multi;
            KuttiPugaiPadamUrivaaki.setKuttiPadamThayaripu(this);
        }
        @Override
        public PugaiPadamThookuHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PugaiPadamThookuHolder(View.inflate(PugaiPadamThooku.this,R.layout.item_pugaipadamthooku,null));
        }

        @Override
        public void onBindViewHolder(PugaiPadamThookuHolder holder, int position) {

            // Only one of the two selection widgets is shown, matching the adapter's mode.
            if(isMultiple){
                holder.cb.setVisibility(View.VISIBLE);
                holder.rb.setVisibility(View.GONE);
            }else{
                holder.rb.setVisibility(View.VISIBLE);
                holder.cb.setVisibility(View.GONE);
            }
            PugaiPadamOdaThagaval thagaval=data.get(position);


            // Thumbnails are cached under the app's external files dir in "kattaiviral", named by
            // the full image path with every '/' replaced by ";!piri!;". For example,
            // "/sdcard/a.jpg" becomes ";!piri!;sdcard;!piri!;a.jpg". Until that file exists, the
            // placeholder drawable is shown.
            File img=new File(getExternalFilesDir(null),"/kattaiviral/"+thagaval.pugaiPadamEdam.replaceAll("/",";!piri!;"));
            if(!img.exists())
                Picasso.with(PugaiPadamThooku.this).load(R.drawable.nothing).placeholder(R.drawable.nothing).into(holder.im);
            else
                Picasso.with(PugaiPadamThooku.this).load(img).placeholder(R.drawable.nothing).into(holder.im);

            // Checked states are recomputed from loc and locs on each bind, because recycled
            // holders would otherwise keep another row's state.
            if(!isMultiple) {
                if (position == loc)  {
                    holder.rb.setChecked(true);
                }
                else  holder.rb.setChecked(false);

            }
            // Positions are stored as strings, so membership is a string comparison; e.g. row 3
            // matches "3".
            if(locs.contains(""+position))
            {
                holder.cb.setChecked(true);
            }
            else  holder.cb.setChecked(false);

        }

        @Override
        public int getItemCount() {
            return data.size();
        }


        /**
         * nilamai is the row position; rebinding that row lets onBindViewHolder find the
         * now-existing cached thumbnail.
         */
        @Override
        public void thayarichachu(int nilamai, String kuttipadam) {
            notifyItemChanged(nilamai);
        }


        class PugaiPadamThookuHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView im;
            AppCompatCheckBox cb;
            AppCompatRadioButton rb;

            public PugaiPadamThookuHolder(View itemView) {
                super(itemView);
                im= itemView.findViewById(R.id.folderpic);
                cb= itemView.findViewById(R.id.multisel);
                rb= itemView.findViewById(R.id.singsel);

                itemView.setOnClickListener(this);

            }

            @Override
            public void onClick(View v) {
                if(isMultiple){
                    if(cb.isChecked()) {
                        // ""+getPosition() is a String, so this calls List.remove(Object) and
                        // drops that value, not the element at that index.
                        locs.remove(""+getPosition());

                        cb.setChecked(false);
                    }


                    else {
                        // Appending at the end keeps locs in click order.
                        locs.add(""+getPosition());
                        cb.setChecked(true);
                    }

                }else{

                    if(preloc==-1)
                        preloc=getPosition();
                    else preloc=loc;
                    // preloc ends up as the previous pick; e.g. picking row 2 and then row 5
                    // leaves preloc 2 and loc 5.
                    preloc=loc;

                    loc=getPosition();

                    rb.setChecked(true);
                    // Rebinding the previous and new rows clears the old radio button, because
                    // onBindViewHolder checks only position == loc.
                    notifyItemChanged(preloc);
                    notifyItemChanged(loc);
                }



            }
        }

        /**
         * File path of the single pick, or null when nothing is picked.
         */
        public String getLoc(){
            return loc>-1?data.get(loc).pugaiPadamEdam:null;
        }
        String getLocUri(){
            return loc>-1?data.get(loc).pugaiPadamUllaMukkiyam:null;
        }
        /**
         * Builds a new list of file paths, one per selected position in click order; e.g. locs
         * ["4","1"] yields the paths of rows 4 and 1.
         */
        public List<String> getLocs(){
            LinkedList<String> paths=new LinkedList<>();
            for(String s:locs){
                paths.add(data.get(Integer.parseInt(s)).pugaiPadamEdam);
            }
            return paths;
        }

        public void serkum(){
            for(int i=0;i<data.size();i++)
            {
                serkum(i);
            }
        }
        /**
         * Called on the UI thread from ListAllPics.onProgressUpdate, and null is ignored. The
         * thumbnail request is queued with the new index before the insert notification.
         */
        public void addData(PugaiPadamOdaThagaval thagaval){
            if(thagaval!=null) {
                data.add(thagaval);
                serkum(data.size()-1);
                notifyItemInserted(data.size() - 1);

            }
        }

        /**
         * Queues a thumbnail only when no cached file exists, passing the image path, the row
         * index as nilamai and the orientation as suthu.
         */
        void serkum(int i){
            PugaiPadamOdaThagaval p = data.get(i);
            if(!new File(getExternalFilesDir(null),"/kattaiviral/"+p.pugaiPadamEdam.replaceAll("/",";!piri!;")).exists()) {
                KuttiPugaiPadamThagaval thagaval = new KuttiPugaiPadamThagaval();
                thagaval.edam = p.pugaiPadamEdam;
                thagaval.nilamai = i;
                thagaval.suthu = p.pugaiPadamThisai;
                KuttiPugaiPadamUrivaaki.ser(thagaval, PugaiPadamThooku.this);
            }

        }


    }





    /**
     * Converts the path in strings[0] to a Uri on a worker thread. Below API 24 it makes a file
     * Uri; otherwise it makes a FileProvider content Uri under the authority "<package>.provider".
     * If FileProvider rejects the file, the file is copied to "Single.<ext>" in the temp pick
     * folder and that copy is served; an IOException during the copy yields null.
     */
    static class GetImageMedia extends AsyncTask<String,Void,Uri>{

//File Uri returns file:/// while Content Uri returns content://
    WeakReference<Context> contextWeakReference;
    /**
     * The context is held weakly so a pending task does not keep it reachable.
     */
    GetImageMedia(WeakReference<Context> c){
        contextWeakReference=c;
    }

    @Override
    protected Uri doInBackground(String... strings) {
         Uri       uri = null;
        File f = new File(strings[0]);

       if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
             uri = Uri.fromFile(f);
       }else{
           try{
                 uri = FileProvider.getUriForFile(contextWeakReference.get(),
                         contextWeakReference.get().getPackageName() + ".provider", f);
            }catch (Exception e){

                File temp=new File(T.getTempPickDir(contextWeakReference.get()),"Single."+ FilenameUtils.getExtension(f.getAbsolutePath()));
                temp.getParentFile().mkdirs();
               try {
                   FileUtils.copyFile(f,temp);
                   uri = FileProvider.getUriForFile(contextWeakReference.get(),
                           contextWeakReference.get().getPackageName()+".provider" , temp);
               } catch (IOException e1) {
                     uri = null;
                     e1.printStackTrace();
               }

            }
       }
        return uri;
    }

    @Override
    protected void onPostExecute(Uri uri) {

        super.onPostExecute(uri);
    }
}
         /**
          * Lists one folder's images from the media store on a worker thread and hands each one to
          * the adapter on the UI thread.
          */
         private static class ListAllPics extends AsyncTask<Void,PugaiPadamOdaThagaval,Void>{
        private final PugaiPadamThookuAda adapter;
        private final ContentResolver contentResolver;
        private final String fold;

        ListAllPics(PugaiPadamThookuAda adapter, ContentResolver contentResolver,String fold){
            this.adapter = adapter;
            this.contentResolver=contentResolver;
            this.fold=fold;
        }
        @Override
        protected Void doInBackground(Void... params) {
            String imageBucketId=T.getBucketId(fold);
            M.L(M.Type.INFO,"From PugaiPadamThooku",fold,imageBucketId);
            // _data supplies the file path, and _ID supplies the row id used to build the content
            // URI.
            String [] columns=new String[]{"_data","orientation",MediaStore.Images.Media._ID};
            // Selects only rows whose BUCKET_ID equals the value derived from fold, newest first
            // by datetaken.
            Cursor c=contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,columns,
                    MediaStore.Images.Media.BUCKET_ID+" = ?",new String[]{imageBucketId},"datetaken DESC");
            if(c!=null){
                c.moveToFirst();
                while(!c.isAfterLast())
                {

                    String s=c.getString(c.getColumnIndex("_data"));

                    File file=new File(s);

                    // File.length() is 0 for empty files and for missing ones, so both are
                    // skipped.
                    if(file.length()>0) {
                        PugaiPadamOdaThagaval p = new PugaiPadamOdaThagaval();
                        p.pugaiPadamEdam = s;
                        p.pugaiPadamNeram = file.lastModified();
                        p.pugaiPadamPer = FilenameUtils.getName(s);
                        p.pugaiPadamPaguthi = fold;
                        // The row's content URI is the images collection URI plus '/' and its _ID;
                        // e.g. id 42 gives .../42.
                        p.pugaiPadamUllaMukkiyam= MediaStore.Images.Media.EXTERNAL_CONTENT_URI+"/"+c.getLong(c.getColumnIndex(MediaStore.Images.Media._ID));
                        // Each image is published as soon as it is read, so the grid fills in
                        // while the cursor is still being walked.
                        publishProgress(p);
                    }


                    c.moveToNext();
                }
                c.close();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(PugaiPadamOdaThagaval... values) {
            // Runs on the UI thread, where adapter changes and notify calls are allowed.
            adapter.addData(values[0]);
        }
    }
}
