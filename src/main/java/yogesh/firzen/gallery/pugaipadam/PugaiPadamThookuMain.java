/*
 * Shows the device's image folders as a grid with one cover per folder, and relays the picture
 * chosen inside a folder back to its own caller. onCreate reads the multi-select flag and request
 * value. ListAllPics then scans all media-store images off the UI thread and adds one entry per
 * new folder to PugaiAdapter. Tapping a folder opens PugaiPadamThooku with request code 7.
 * onActivityResult forwards any RESULT_OK result unchanged and finishes, so the caller receives
 * exactly what PugaiPadamThooku produced.
 */
package yogesh.firzen.gallery.pugaipadam;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FilenameFilter;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import org.apache.commons.io.FilenameUtils;

import yogesh.firzen.gallery.R;
import yogesh.firzen.gallery.U.T;
import yogesh.firzen.gallery.kuttipadam.KuttiPadamThayaripu;
import yogesh.firzen.gallery.kuttipadam.KuttiPugaiPadamThagaval;
import yogesh.firzen.gallery.kuttipadam.KuttiPugaiPadamUrivaaki;
import yogesh.firzen.mukkiasevaigal.M;
import yogesh.firzen.mukkiasevaigal.S;

public class PugaiPadamThookuMain extends AppCompatActivity {

    List<PugaiPadamOdaThagaval> folders=new LinkedList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pugai_padam_thooku);
        boolean multi;
        // EXTRA_ALLOW_MULTIPLE is honoured only above API 17; older devices always get single
        // selection.
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN_MR1)
        multi=getIntent().getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE,false);
        else multi=false;

        // Integer.MIN_VALUE when the caller sent no "requestCode"; it is passed on unchanged as
        // "req".
        int req=getIntent().getIntExtra("requestCode",Integer.MIN_VALUE);

            RecyclerView recyclerView = findViewById(R.id.recyc);
            PugaiAdapter pugaiAdapter = new PugaiAdapter(multi,req);
            recyclerView.setAdapter(pugaiAdapter);
            int noPaguthi;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                noPaguthi = 2;
            else noPaguthi = 4;
            recyclerView.setLayoutManager(new GridLayoutManager(this, noPaguthi));
            M.L("booo",req+"\t\t"+multi);
            new ListAllPics(pugaiAdapter, getContentResolver()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);




    }

    /**
     * Only the column count changes here; the adapter and its data stay as they are.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        RecyclerView recyclerView = findViewById(R.id.recyc);
        int noPaguthi;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            noPaguthi = 2;
        else noPaguthi = 4;
        recyclerView.setLayoutManager(new GridLayoutManager(this, noPaguthi));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        M.L("booo ys",data!=null);
        // Cancelled or other results leave this activity open so another folder can be chosen.
        // requestCode is not checked, so any OK result is forwarded.
        if(resultCode==RESULT_OK) {
            setResult(resultCode, data);
            finish();
        }
    }

    /**
     * Folder grid adapter. Each item is the newest image of a folder, used as its cover, and
     * carries the folder path in pugaiPadamPaguthi.
     */
    class PugaiAdapter extends RecyclerView.Adapter<PugaiAdapter.PugaiHolder> implements KuttiPadamThayaripu {

        private List<PugaiPadamOdaThagaval> data=new LinkedList<>();
        private boolean isMultiple;
        private int req;
        public PugaiAdapter(List<PugaiPadamOdaThagaval> data,boolean multi,int requestCode){
            this.req=requestCode;
            this.data=data;
            this.isMultiple=multi;
            KuttiPugaiPadamUrivaaki.setKuttiPadamThayaripu(this);
        }

        public PugaiAdapter(boolean multi,int requestCode){
            this.isMultiple=multi;
            req=requestCode;
            KuttiPugaiPadamUrivaaki.setKuttiPadamThayaripu(this);
        }
        @Override
        public PugaiHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v= LayoutInflater.from(PugaiPadamThookuMain.this).inflate(R.layout.item_pugaipadam,parent,false);

            return new PugaiHolder(v);
        }

        @Override
        public void onBindViewHolder(final PugaiHolder holder, int position) {

            PugaiPadamOdaThagaval p=data.get(position);
            // Uses the same thumbnail cache naming as PugaiPadamThooku: the image path with '/'
            // replaced by ";!piri!;" under "kattaiviral".
            File img=new File(getExternalFilesDir(null),"/kattaiviral/"+p.pugaiPadamEdam.replaceAll("/",";!piri!;"));
            if(!img.exists()) {
                Picasso.with(PugaiPadamThookuMain.this).load(R.drawable.nothing).placeholder(R.drawable.nothing).into(holder.im);
            }
            else
            Picasso.with(PugaiPadamThookuMain.this).load(img).placeholder(R.drawable.nothing).into(holder.im);
            holder.tv.setText(FilenameUtils.getName(p.pugaiPadamPaguthi));
            // The image count is recomputed by listing the folder on every bind, on the UI thread,
            // instead of reusing paguthiyilIthanai.
            // A folder that can no longer be read counts 0.
            File f=new File(p.pugaiPadamPaguthi);
            String[] list=f.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return S.isImage(new File(dir,filename));
                }
            });
            holder.num.setText((list==null ? 0 : list.length)+"");

        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * A null entry is ignored; otherwise its thumbnail is queued before the insertion at the
         * new last index is announced.
         */
        public void addData(PugaiPadamOdaThagaval thagaval){
            if(thagaval!=null) {
                data.add(thagaval);
                serkum(data.size()-1);
                notifyItemInserted(data.size() - 1);

            }
        }
        /**
         * Each entry gets its own thumbnail request and insert notification, so rows follow the
         * order of the given list.
         */
        public void addData(LinkedList<PugaiPadamOdaThagaval> thagaval){
            if(thagaval!=null) {

                for(PugaiPadamOdaThagaval t:thagaval) {
                    data.add(t);
                    serkum(data.size()-1);
                    notifyItemInserted(data.size() - 1);
                }
            }
        }


        /**
         * Rebinds the row at position nilamai so the cached thumbnail replaces the placeholder.
         */
        @Override
        public void thayarichachu(int nilamai, String kuttipadam) {
            notifyItemChanged(nilamai);
        }


        public class PugaiHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView im;
            TextView tv,num;
            public PugaiHolder(View itemView) {
                super(itemView);
                im= itemView.findViewById(R.id.folderpic);
                tv= itemView.findViewById(R.id.foldername);
                num=itemView.findViewById(R.id.foldernum);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Stripping the file name leaves the folder with a trailing slash; e.g.
                // "/sdcard/Pics/a.jpg" gives "/sdcard/Pics/", which PugaiPadamThooku then cuts at
                // its last '/'.
                String edam=data.get(getPosition()).pugaiPadamEdam;
                String paguthi= edam.replace(data.get(getPosition()).pugaiPadamPer,"");
                // Request code 7 is used here, but onActivityResult forwards the result whatever
                // the code.
                startActivityForResult(new Intent(PugaiPadamThookuMain.this,PugaiPadamThooku.class).
                        putExtra("pugaiPadamPaguthi",paguthi).
                        putExtra("palathu",isMultiple).putExtra("req",req),7);
            }
        }

        /**
         * Queues a thumbnail for row i unless its cached file exists, with nilamai carrying the
         * row index i.
         */
        public void serkum(int i){
            PugaiPadamOdaThagaval p = data.get(i);
            if(!new File(getExternalFilesDir(null),"/kattaiviral/"+p.pugaiPadamEdam.replaceAll("/",";!piri!;")).exists()) {
                KuttiPugaiPadamThagaval thagaval = new KuttiPugaiPadamThagaval();
                thagaval.edam = p.pugaiPadamEdam;
                thagaval.nilamai = i;
                thagaval.suthu = p.pugaiPadamThisai;
                KuttiPugaiPadamUrivaaki.ser(thagaval, PugaiPadamThookuMain.this);
            }

        }
    }





     /**
      * Builds the folder list from every image in the media store on a worker thread.
      */
     private static class ListAllPics extends AsyncTask<Void,PugaiPadamOdaThagaval,Void>{
        private final PugaiAdapter adapter;
        private final ContentResolver contentResolver;

        ListAllPics(PugaiAdapter adapter, ContentResolver contentResolver){
            this.adapter = adapter;
            this.contentResolver=contentResolver;
        }

        /**
         * Runs on the UI thread before the scan, so its entry, if not null, becomes row 0.
         */
        @Override
        protected void onPreExecute() {
            adapter.addData(T.getCameraLocation(contentResolver));
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Holds the folders already seen. contains is a linear search, so each row costs up to
            // one pass over those folders.
            Stack<String> seenFolders=new Stack<>();
            String [] columns=new String[]{"_data","orientation"};
            // Rows come newest first, so the first image met in each folder is its newest and
            // becomes the cover.
            Cursor c=contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,columns,
                    null,null,"datetaken DESC");
            if(c!=null){
                c.moveToFirst();
                int asa=0;
                while(!c.isAfterLast())
                {

                    String s=c.getString(c.getColumnIndex("_data"));

                    // Rows whose file no longer exists are skipped.
                    if(new File(s).exists()) {
                        PugaiPadamOdaThagaval p = new PugaiPadamOdaThagaval();
                        // The folder path is the image path minus "/" and its file name; e.g.
                        // "/sdcard/Pics/a.jpg" gives "/sdcard/Pics".
                        p.pugaiPadamPaguthi = s.replace("/"+FilenameUtils.getName(s), "");

                        // one entry per folder
                        if(seenFolders.isEmpty()||!seenFolders.contains(p.pugaiPadamPaguthi)) {
                            seenFolders.push(p.pugaiPadamPaguthi);
                            File f=new File(p.pugaiPadamPaguthi);
                            p.pugaiPadamEdam = s;
                            p.pugaiPadamThisai = c.getInt(c.getColumnIndex("orientation"));
                            p.pugaiPadamNeram = new File(s).lastModified();
                            p.pugaiPadamPer= FilenameUtils.getName(s);
                            String [] fs=f.list(new FilenameFilter() {
                                @Override
                                public boolean accept(File dir, String name) {
                                    return S.isImage(new File(dir,name));
                                }
                            });
                            // File.list returns null when the path is not a readable directory,
                            // and the count then keeps its default.
                            if(fs!=null)
                            p.paguthiyilIthanai=fs.length;
                                // Paths containing T.CAMERA_IMAGE_BUCKET_NAME are recorded in seenFolders
                                // but never published.
                                if(!s.contains(T.CAMERA_IMAGE_BUCKET_NAME))
                                {
                                    asa++;
                                    publishProgress(p);
                                }

                        }
                    }


                    c.moveToNext();
                }
                c.close();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(PugaiPadamOdaThagaval... values) {
            adapter.addData(values[0]);
        }
    }
}
