/*
 * Supplies ViewPager pages for a list of PugaiPadamOdaThagaval, each page a TouchImageView.
 * instantiateItem first shows a cached file or a placeholder. Only for the page equal to
 * currentItem does it start ImageLoadTask, which decodes the full image off the main thread, may
 * add a second bitmap from IU.faceDetection, and registers itself with the activity so kandupidi
 * can switch between the two. currentPos must therefore run with the visible position before its
 * page is created. getItemPosition returns POSITION_NONE, so each notifyDataSetChanged after
 * deleteItemAtPosition or addAt rebuilds all pages, and because the list is kept by reference,
 * those edits change the caller's list too.
 */
package yogesh.firzen.gallery.pugaipadam;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.AnimateGifMode;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

import yogesh.firzen.gallery.R;
import yogesh.firzen.gallery.U.IU;
import yogesh.firzen.gallery.U.V.TouchImageView;
import yogesh.firzen.mukkiasevaigal.M;
import yogesh.firzen.mukkiasevaigal.P;

public class PugaiPadamPaarvaiAda extends PagerAdapter {
    private PugaiPadamPaarvai activity;
    private LayoutInflater inflater;
    private List<PugaiPadamOdaThagaval> paths;
    /**
     * Null unless set, and every call to it is guarded, so with the two-argument constructor loads
     * simply skip suthu and suthirchu.
     */
    private SuthiMudivu suthiMudivu = null;
    private ViewPathPair[] arr = new ViewPathPair[3];
    /**
     * The touch callbacks call this without a null check, so it must be set, through the
     * three-argument constructor or setMarakalaamVaa, before a page is touched.
     */
    private MarakalaamVaa marakalaamVaa = null;
    /**
     * Read when a load starts and ends. While true, suthiMudivu is not called and onPostExecute
     * shows the plain bitmap rather than the IU.faceDetection one.
     */
    public boolean isToolbarHidden = false;
    public int currentItem;
    /**
     * -1 means currentPos has not run yet.
     */
    public int last = -1;
    private int loadCounter = 0;

    public PugaiPadamPaarvaiAda(PugaiPadamPaarvai activity, List<PugaiPadamOdaThagaval> paths) {
        this.activity = activity;
        for (int i = 0; i < 3; i++) {
            arr[i] = new ViewPathPair(null, "");
        }
        inflater = LayoutInflater.from(activity);
        this.paths = paths;
    }

    public PugaiPadamPaarvaiAda(PugaiPadamPaarvai activity, List<PugaiPadamOdaThagaval> paths, MarakalaamVaa m) {
        this(activity, paths);
        setMarakalaamVaa(m);
        // The activity doubles as the SuthiMudivu, so it receives suthu and suthirchu around each
        // full load.
        setSuthi(activity);
    }

    public void setSuthi(SuthiMudivu s) {
        suthiMudivu = s;
    }

    public void setMarakalaamVaa(MarakalaamVaa m) {
        marakalaamVaa = m;
    }


    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        System.gc();

        View pageView = inflater.inflate(R.layout.pager_image, container, false);
        pageView.setTag(position);

        final TouchImageView imageView = pageView.findViewById(R.id.touchimgview);
        imageView.setMaxZoom(10f);
        // The cache name is the photo path with each "/" replaced by ";!piri!;", so
        // "/sdcard/a.jpg" becomes kattaiviral/;!piri!;sdcard;!piri!;a.jpg under the external files
        // dir. If that file is absent but the same name with extension ".ASHT" exists, imgno is
        // shown; with neither, the view starts empty.
        File f = new File(activity.getExternalFilesDir(null), "/kattaiviral/" + paths.get(position).pugaiPadamEdam.replaceAll("/", ";!piri!;"));
        if (f.exists())
            Picasso.with(activity).load(f).into(imageView);
        else if (new File(FilenameUtils.removeExtension(f.getAbsolutePath()) + ".ASHT").exists()) {
            Bitmap bmp;
            // Context.getDrawable(int) exists only above KITKAT_WATCH, so older versions go
            // through Resources.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH)
                bmp = ((BitmapDrawable) activity.getDrawable(R.drawable.imgno)).getBitmap();
            else
                bmp = ((BitmapDrawable) activity.getResources().getDrawable(R.drawable.imgno)).getBitmap();

            imageView.setImageBitmap(bmp);
        }


        if (position == currentItem) {
            class ImageLoadTask extends AsyncTask<Void, Void, Object> implements MugamKandupidi {
                /**
                 * Compared with currentItem after the decode to tell whether the pager has moved
                 * to another page.
                 */
                private int pagePosition;
                private Bitmap[] bits = new Bitmap[2];

                @Override
                protected void onPreExecute() {
                    // Hands this task to the activity before the decode starts. Any kandupidi call
                    // that arrives before bits is filled returns early, because bits[0] is still
                    // null.
                    activity.setMugamKandupidi(this);
                    pagePosition = position;
                    if (suthiMudivu != null && !isToolbarHidden)
                        suthiMudivu.suthu(pagePosition);

                }

                @Override
                protected Object doInBackground(Void... params) {
                    Object retVal = paths.get(pagePosition).pugaiPadamEdam;
                    // GIFs skip decoding: the path String itself becomes the result, and
                    // onPostExecute loads it through Ion so it animates.
                    if (!FilenameUtils.getExtension((String) retVal).toLowerCase().equals("gif")) {
                        Bitmap bmp = BitmapFactory.decodeFile((String) retVal);
                        Bitmap[] twoBits = new Bitmap[2];
                        if (bmp != null) {
                            twoBits[0] = bmp;
                            // Detection needs fd_ecb on and the pager still on this page, since
                            // the user may have swiped away during the decode.
                            if (P.getBoolean(activity, "fd_ecb", true) && currentItem == pagePosition) {
                                Frame frame = new Frame.Builder().setBitmap(bmp).build();

                                // A fresh detector without tracking serves this one frame and is
                                // released right after detect.
                                FaceDetector detector = new FaceDetector.Builder(activity)
                                        .setTrackingEnabled(false)
                                        .setLandmarkType(FaceDetector.ALL_LANDMARKS)
                                        .build();
                                SparseArray<Face> face = detector.detect(frame);
                                detector.release();
                                // With no face found, twoBits[1] stays null, and onPostExecute and
                                // kandupidi both fall back to the plain bitmap.
                                if (face.size() > 0)
                                    twoBits[1] = IU.faceDetection(activity, bmp, face);
                            }
                            // bits keeps the pair for kandupidi; it stays the empty array when
                            // decoding fails, and the result is then null, so the thumbnail shows.
                            bits = twoBits;
                        }
                        retVal = bmp != null ? twoBits : null;
                    }
                    return retVal;
                }


                @Override
                protected void onPostExecute(Object result) {
                    // Pairs with the suthu call made in onPreExecute.
                    if (suthiMudivu != null && !isToolbarHidden)
                        suthiMudivu.suthirchu(pagePosition);

                    // If the pager moved on during the load, or decoding failed, the full image is
                    // dropped and the same cache-or-placeholder lookup as instantiateItem runs
                    // again.
                    if (pagePosition != currentItem || result == null) {
                        File f = new File(activity.getExternalFilesDir(null), "/kattaiviral/" + paths.get(position).pugaiPadamEdam.replaceAll("/", ";!piri!;"));
                        if (f.exists())
                            Picasso.with(activity).load(f).into(imageView);
                        else if (new File(FilenameUtils.removeExtension(f.getAbsolutePath()) + ".ASHT").exists()) {
                            Bitmap bmp;
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH)
                                bmp = ((BitmapDrawable) activity.getDrawable(R.drawable.imgno)).getBitmap();
                            else
                                bmp = ((BitmapDrawable) activity.getResources().getDrawable(R.drawable.imgno)).getBitmap();

                            imageView.setImageBitmap(bmp);
                        }
                        M.L("imaging", "image illa ada " + f.exists() + "\t" + imageView.getVisibility());
                    } else if (result instanceof String) {
                        String f = result.toString();
                        // Ion animates the GIF and shows imgno if it cannot load.
                        Ion.with(imageView)
                                .error(R.drawable.imgno)
                                .animateGif(AnimateGifMode.ANIMATE)
                                .load(Uri.fromFile(new File(f)).toString());

                    } else if (isToolbarHidden)
                        imageView.setImageBitmap(((Bitmap[]) result)[0]);

                    else if (((Bitmap[]) result)[1] == null)
                        imageView.setImageBitmap(((Bitmap[]) result)[0]);
                    else
                        imageView.setImageBitmap(((Bitmap[]) result)[1]);


                }


                @Override
                public void kandupidi(boolean aamavailliya) {
                    // A GIF or an undecoded image has no bitmaps; what the page shows stays.
                    if (bits[0] == null) return;
                    // true shows the IU.faceDetection bitmap when one exists, else the plain one;
                    // false shows the plain one.
                    if (aamavailliya) {
                        if (bits[1] == null)
                            imageView.setImageBitmap(bits[0]);
                        else
                            imageView.setImageBitmap(bits[1]);
                    } else
                        imageView.setImageBitmap(bits[0]);

                }
            }
            ImageLoadTask imageLoadTask = new ImageLoadTask();
            // The thread-pool executor lets loads run side by side instead of queuing behind one
            // another on AsyncTask's default serial executor.
            imageLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }


        imageView.setOruMuraiThoduthal(new TouchImageView.OruMuraiThoduthal() {
            @Override
            public void oruVaatiThotachu() {
                M.L("boo ya", "thotachu");
                marakalaamVaa.marai();
            }

            @Override
            public void renduVattiThotachu() {
                marakalaamVaa.irunthaMarai();
            }

        });

        imageView.setTag(paths.get(position).pugaiPadamPer);
        container.addView(pageView);
        return pageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        System.gc();
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so identity is the whole test.
        return view == object;
    }


    public void deleteItemAtPosition(int pos) {
        // Later items shift down one index. With POSITION_NONE, the pager then recreates every
        // page, so each gets its new position.
        paths.remove(pos);
        notifyDataSetChanged();
    }

    public void addAt(int cropPosition, PugaiPadamOdaThagaval u) {
        // cropPosition must be between 0 and getCount() inclusive, or List.add throws
        // IndexOutOfBoundsException.
        paths.add(cropPosition, u);
        M.L("cropping", "add page" + paths.size());
        notifyDataSetChanged();
    }

    public PugaiPadamOdaThagaval getItemAtPosition(int pos) {
        return paths.get(pos);
    }

    public void currentPos(int pos) {
        // Example: a first call currentPos(4) sets last and currentItem to 4; a later
        // currentPos(5) sets last to 4 and currentItem to 5.
        if (last == -1)
            last = pos;
        else
            last = currentItem;
        currentItem = pos;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Receives the two TouchImageView callbacks that every page sets.
     */
    public interface MarakalaamVaa {
        void marai();

        void irunthaMarai();
    }

    class ViewPathPair {
        public ViewPathPair(TouchImageView view, String path) {
            this.view = view;
            this.path = path;
        }

        public TouchImageView view;
        public String path;

    }
}
