/*
 * Static helpers for a media gallery that read the device's MediaStore, order photo and video
 * records, and build file locations. The camera queries walk a MediaStore cursor and fill one
 * PugaiPadamOdaThagaval or OodumPadamOdaThagaval record per camera folder. Callers then order
 * those records in place with the aduku sort helpers and pull out parallel lists of paths. Both
 * camera queries add to the shared static totalCameraLocations, so its value depends on how many
 * queries have run. The remaining methods count or delete MediaStore rows, classify URIs, pick a
 * ViewPager transition and return directory paths without creating them.
 */
package yogesh.firzen.gallery.U;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;

import com.ToxicBakery.viewpager.transforms.ABaseTransformer;
import com.ToxicBakery.viewpager.transforms.AccordionTransformer;
import com.ToxicBakery.viewpager.transforms.DefaultTransformer;
import com.ToxicBakery.viewpager.transforms.DepthPageTransformer;
import com.ToxicBakery.viewpager.transforms.StackTransformer;
import com.ToxicBakery.viewpager.transforms.TabletTransformer;
import com.ToxicBakery.viewpager.transforms.ZoomInTransformer;
import com.ToxicBakery.viewpager.transforms.ZoomOutSlideTransformer;
import com.ToxicBakery.viewpager.transforms.ZoomOutTranformer;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

import yogesh.firzen.gallery.R;
import yogesh.firzen.gallery.oodumpadam.OodumPadamOdaThagaval;
import yogesh.firzen.gallery.NavMain;
import yogesh.firzen.gallery.pugaipadam.PugaiPadamOdaThagaval;
import yogesh.firzen.gallery.suvarukaagithamsuthu.SuvaruKaagithamActivity;
import yogesh.firzen.mukkiasevaigal.M;
import yogesh.firzen.mukkiasevaigal.S;

public class T {
    static PendingIntent recycCache = null;
    public static final String CAMERA_IMAGE_BUCKET_NAME =
            Environment.getExternalStorageDirectory().toString()
                    + "/DCIM/Camera";
    /**
     * Static fields initialise in textual order, so CAMERA_IMAGE_BUCKET_NAME must stay declared
     * above this line; moved below, getBucketId would receive null and throw during class loading.
     */
    public static final String CAMERA_IMAGE_BUCKET_ID =
            getBucketId(CAMERA_IMAGE_BUCKET_NAME);
    /**
     * Grows by one for every existing file row kept by getCameraLocation or
     * getCameraLocationVideos; nothing in this class resets it, so repeated queries keep adding to
     * it.
     */
    public static int totalCameraLocations = 0;

    public static final File tempDir = new File(
            Environment.getExternalStorageDirectory(),
            Environment.DIRECTORY_DCIM + "/Gallery/.temp");


    /**
     * Sorts newest first by pugaiPadamNeram. Using explicit < and > comparisons rather than
     * subtracting keeps large millisecond timestamps from overflowing an int result, and
     * Collections.sort is stable, so equal times keep their incoming order.
     */
    public static void adukuThedhi(List<PugaiPadamOdaThagaval> pugaiPadamList) {
        Collections.sort(pugaiPadamList, new Comparator<PugaiPadamOdaThagaval>() {
            @Override
            public int compare(PugaiPadamOdaThagaval lhs, PugaiPadamOdaThagaval rhs) {
                return lhs.pugaiPadamNeram < rhs.pugaiPadamNeram ? 1 : (lhs.pugaiPadamNeram > rhs.pugaiPadamNeram ? -1 : 0);
            }
        });
    }

    /**
     * Builds the same path as getThumbNailDir, because File drops the extra slashes around the
     * child name. If getExternalFilesDir returns null, File treats the child as a path on its own.
     */
    public static File getKattaiViralDir(Context context){
        return new File(context.getExternalFilesDir(null),"/kattaiviral/");
    }

    /**
     * reverse=true gives newest first, the same as the one-argument overload; false gives oldest
     * first. For times 5, 9 and 7, true yields 9, 7, 5 and false yields 5, 7, 9.
     */
    public static void adukuThedhi(List<PugaiPadamOdaThagaval> pugaiPadamList, boolean reverse) {
        if (reverse)
            Collections.sort(pugaiPadamList, new Comparator<PugaiPadamOdaThagaval>() {
                @Override
                public int compare(PugaiPadamOdaThagaval lhs, PugaiPadamOdaThagaval rhs) {
                    return lhs.pugaiPadamNeram < rhs.pugaiPadamNeram ? 1 : (lhs.pugaiPadamNeram > rhs.pugaiPadamNeram ? -1 : 0);
                }
            });
        else Collections.sort(pugaiPadamList, new Comparator<PugaiPadamOdaThagaval>() {
            @Override
            public int compare(PugaiPadamOdaThagaval lhs, PugaiPadamOdaThagaval rhs) {
                return lhs.pugaiPadamNeram < rhs.pugaiPadamNeram ? -1 : (lhs.pugaiPadamNeram > rhs.pugaiPadamNeram ? 1 : 0);
            }
        });
    }

    /**
     * Compares the whole folder path as a String, whereas the two-argument overload compares only
     * its last segment. "/sd/A/Zoo" sorts before "/sd/B/Ant" here but after it there.
     */
    public static void adukuPer(List<PugaiPadamOdaThagaval> pugaiPadamList) {
        Collections.sort(pugaiPadamList, new Comparator<PugaiPadamOdaThagaval>() {
            @Override
            public int compare(PugaiPadamOdaThagaval lhs, PugaiPadamOdaThagaval rhs) {
                return lhs.pugaiPadamPaguthi.compareTo(rhs.pugaiPadamPaguthi);
            }
        });
    }

    /**
     * FilenameUtils.getName keeps the text after the last separator, so "/storage/DCIM/Camera" is
     * compared as "Camera". reverseOrder=true sorts Z to A.
     */
    public static void adukuPer(List<PugaiPadamOdaThagaval> pugaiPadamList, boolean reverseOrder) {
        if (reverseOrder)
            Collections.sort(pugaiPadamList, new Comparator<PugaiPadamOdaThagaval>() {
                @Override
                public int compare(PugaiPadamOdaThagaval lhs, PugaiPadamOdaThagaval rhs) {
                    String lhsName = FilenameUtils.getName(lhs.pugaiPadamPaguthi);
                    String rhsName = FilenameUtils.getName(rhs.pugaiPadamPaguthi);
                    return rhsName.compareTo(lhsName);
                }
            });
        else Collections.sort(pugaiPadamList, new Comparator<PugaiPadamOdaThagaval>() {
            @Override
            public int compare(PugaiPadamOdaThagaval lhs, PugaiPadamOdaThagaval rhs) {
                String lhsName = FilenameUtils.getName(lhs.pugaiPadamPaguthi);
                String rhsName = FilenameUtils.getName(rhs.pugaiPadamPaguthi);
                return lhsName.compareTo(rhsName);
            }
        });
    }

    /**
     * Orders by the file name in pugaiPadamPer using case-sensitive String.compareTo, so every
     * uppercase letter sorts before any lowercase one: "Zebra.jpg" comes before "apple.jpg" when
     * ascending.
     */
    public static void adukuPerEdam(List<PugaiPadamOdaThagaval> pugaiPadamList, boolean reverseOrder) {
        if (reverseOrder)
            Collections.sort(pugaiPadamList, new Comparator<PugaiPadamOdaThagaval>() {
                @Override
                public int compare(PugaiPadamOdaThagaval lhs, PugaiPadamOdaThagaval rhs) {
                    return rhs.pugaiPadamPer.compareTo(lhs.pugaiPadamPer);
                }
            });
        else Collections.sort(pugaiPadamList, new Comparator<PugaiPadamOdaThagaval>() {
            @Override
            public int compare(PugaiPadamOdaThagaval lhs, PugaiPadamOdaThagaval rhs) {
                return lhs.pugaiPadamPer.compareTo(rhs.pugaiPadamPer);
            }
        });
    }




    /**
     * Video counterpart of adukuThedhi: reverseOrder=true puts the largest oodumPadamNeram first,
     * false puts the smallest first.
     */
    public static void adukuThedhiVideo(List<OodumPadamOdaThagaval> oodumPadamList, boolean reverseOrder) {
        if (reverseOrder)
            Collections.sort(oodumPadamList, new Comparator<OodumPadamOdaThagaval>() {
                @Override
                public int compare(OodumPadamOdaThagaval lhs, OodumPadamOdaThagaval rhs) {
                    return lhs.oodumPadamNeram < rhs.oodumPadamNeram ? 1 : (lhs.oodumPadamNeram > rhs.oodumPadamNeram ? -1 : 0);
                }
            });
        else Collections.sort(oodumPadamList, new Comparator<OodumPadamOdaThagaval>() {
            @Override
            public int compare(OodumPadamOdaThagaval lhs, OodumPadamOdaThagaval rhs) {
                return lhs.oodumPadamNeram < rhs.oodumPadamNeram ? -1 : (lhs.oodumPadamNeram > rhs.oodumPadamNeram ? 1 : 0);
            }
        });
    }

    /**
     * Compares only the final segment of oodumPadamPaguthi. reverseOrder=true gives descending
     * order.
     */
    public static void adukuPerVideo(List<OodumPadamOdaThagaval> oodumPadamList, boolean reverseOrder) {
        if (reverseOrder)
            Collections.sort(oodumPadamList, new Comparator<OodumPadamOdaThagaval>() {
                @Override
                public int compare(OodumPadamOdaThagaval lhs, OodumPadamOdaThagaval rhs) {
                    String lhsName = FilenameUtils.getName(lhs.oodumPadamPaguthi);
                    String rhsName = FilenameUtils.getName(rhs.oodumPadamPaguthi);
                    return rhsName.compareTo(lhsName);
                }
            });
        else Collections.sort(oodumPadamList, new Comparator<OodumPadamOdaThagaval>() {
            @Override
            public int compare(OodumPadamOdaThagaval lhs, OodumPadamOdaThagaval rhs) {
                String lhsName = FilenameUtils.getName(lhs.oodumPadamPaguthi);
                String rhsName = FilenameUtils.getName(rhs.oodumPadamPaguthi);
                return lhsName.compareTo(rhsName);
            }
        });
    }

    /**
     * Returns 0 to noOfItems-1 in order; a count of zero or below leaves the loop unrun and
     * returns an empty list.
     */
    public static LinkedList<Integer> verumEnnikai(int noOfItems) {
        LinkedList<Integer> pergal = new LinkedList<Integer>();
        for (int i = 0; i < noOfItems; i++) {
            pergal.add(i);
        }
        return pergal;
    }

    /**
     * The result keeps the input order, so index i of the returned list is the path of element i.
     * Sort first if the paths should follow a sort.
     */
    public static LinkedList<String> pugaiPadamEdamEdu(List<PugaiPadamOdaThagaval> pugaiPadamList) {
        LinkedList<String> pergal = new LinkedList<String>();
        for (PugaiPadamOdaThagaval pugaiPadam : pugaiPadamList) {
            pergal.add(pugaiPadam.pugaiPadamEdam);
        }
        return pergal;
    }

    /**
     * Like pugaiPadamEdamEdu but for videos. The paths line up index for index with
     * oodumPadamList.
     */
    public static LinkedList<String> oodumPadamEdamEdu(List<OodumPadamOdaThagaval> oodumPadamList) {
        LinkedList<String> pergal = new LinkedList<String>();
        for (OodumPadamOdaThagaval oodumPadam : oodumPadamList) {
            pergal.add(oodumPadam.oodumPadamEdam);
        }
        return pergal;
    }



    /**
     * Codes 1 to 7 each select one transformer. Any other value, including 0 and negatives, falls
     * through to DefaultTransformer, so an unknown setting still gives a working pager.
     */
    public static ViewPager.PageTransformer enthaEppekt(int eppekt) {
        ABaseTransformer pageTransformer;
        switch (eppekt) {
            case 1:
                pageTransformer = new AccordionTransformer();
                break;
            case 2:
                pageTransformer = new DepthPageTransformer();
                break;
            case 3:
                pageTransformer = new StackTransformer();
                break;
            case 4:
                pageTransformer = new TabletTransformer();
                break;
            case 5:
                pageTransformer = new ZoomInTransformer();
                break;
            case 6:
                pageTransformer = new ZoomOutTranformer();
                break;
            case 7:
                pageTransformer = new ZoomOutSlideTransformer();
                break;

            default:
                pageTransformer = new DefaultTransformer();
                break;
        }
        return pageTransformer;

    }

    public static void PugaiPadamAarami(Context context) {
        context.startActivity(new Intent(context, NavMain.class));
    }

    public static void SuvaruKaagithamAarami(Context context) {
        context.startActivity(new Intent(context, SuvaruKaagithamActivity.class));
    }


    /**
     * Lowercasing before String.hashCode makes paths that differ only in case share an id. The
     * decimal string can be negative, because hashCode is a signed int.
     */
    public static String getBucketId(String pathName) {
        return String.valueOf(pathName.toLowerCase().hashCode());
    }

    /**
     * Returns one record per camera folder that still exists on disk. Rows whose DATA file is
     * missing are skipped without being counted.
     */
    public static LinkedList<PugaiPadamOdaThagaval> getCameraLocation(ContentResolver resolver) {
        LinkedList<PugaiPadamOdaThagaval> cameras = new LinkedList<>();
        // The closing parenthesis in the selection appends a GROUP BY, giving one row per bucket
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION},
                MediaStore.Images.Media.DATA + " LIKE ?) GROUP BY (" + MediaStore.Images.Media.BUCKET_ID,
                new String[]{"%/DCIM/Camera%"}, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        if (cursor != null) {
            M.L("From T", cursor.getCount());
            // moveToFirst on an empty cursor returns false. The getCount check below keeps the
            // loop from reading a row that is not there.
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    String edam = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    File pathFile = new File(edam);
                    if (pathFile.exists()) {
                        PugaiPadamOdaThagaval pergal = new PugaiPadamOdaThagaval();
                        // Removing "/" plus the file name leaves the folder. For example,
                        // "/storage/emulated/0/DCIM/Camera/IMG_1.jpg" becomes
                        // "/storage/emulated/0/DCIM/Camera".
                        pergal.pugaiPadamPaguthi = edam.replace("/" + FilenameUtils.getName(edam), "");
                        File paguthiDir = new File(pergal.pugaiPadamPaguthi);
                        pergal.pugaiPadamEdam = edam;
                        pergal.pugaiPadamThisai = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION));
                        pergal.pugaiPadamNeram = pathFile.lastModified();
                        pergal.pugaiPadamPer = FilenameUtils.getName(edam);
                        // File.list returns null when the folder cannot be read or is not a
                        // directory. In that case paguthiyilIthanai keeps whatever value the
                        // record had.
                        String[] arr = paguthiDir.list(new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String filename) {
                                return S.isImage(new File(dir, filename));
                            }
                        });
                        if (arr != null) {
                            pergal.paguthiyilIthanai = arr.length;
                        }
                        cameras.add(pergal);
                        totalCameraLocations += 1;
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return cameras;
    }

    /**
     * Mirrors getCameraLocation for the video table. No orientation column is requested, and
     * folder entries are counted with S.isVideo instead of S.isImage.
     */
    public static LinkedList<OodumPadamOdaThagaval> getCameraLocationVideos(ContentResolver resolver) {
        LinkedList<OodumPadamOdaThagaval> cameras = new LinkedList<>();
        // The closing parenthesis in the selection works as in the image query: it appends a GROUP
        // BY on BUCKET_ID, giving one row per video folder.
        Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA},
                MediaStore.Video.Media.DATA + " LIKE ?) GROUP BY (" + MediaStore.Video.Media.BUCKET_ID,
                new String[]{"%/DCIM/Camera%"}, MediaStore.Video.Media.DATE_TAKEN + " DESC");
        if (cursor != null) {
            M.L("From T", cursor.getCount());
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    String edam = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    File pathFile = new File(edam);
                    if (pathFile.exists()) {
                        OodumPadamOdaThagaval pergal = new OodumPadamOdaThagaval();
                        pergal.oodumPadamPaguthi = edam.replace("/" + FilenameUtils.getName(edam), "");
                        File paguthiDir = new File(pergal.oodumPadamPaguthi);
                        pergal.oodumPadamEdam = edam;
                        pergal.oodumPadamNeram = pathFile.lastModified();
                        pergal.oodumPadamPer = FilenameUtils.getName(edam);
                        String[] arr = paguthiDir.list(new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String filename) {
                                return S.isVideo(new File(dir, filename));
                            }
                        });
                        if (arr != null) {
                            pergal.paguthiyilIthanai = arr.length;
                        }
                        cameras.add(pergal);
                        totalCameraLocations += 1;
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return cameras;
    }

    /**
     * Reads only the first row, ordered by DATE_TAKEN descending. If that file no longer exists,
     * null is returned without trying the next row. The folder field holds a label from the string
     * resources rather than a path.
     */
    public static PugaiPadamOdaThagaval getMostRecentPhoto(Context context) {
        PugaiPadamOdaThagaval photo = null;
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION},
                null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        // Requiring at least one row and one column means an empty store returns null before any
        // column read. The cursor is closed below on every path where it is non-null.
        if (cursor != null && cursor.getCount() > 0 && cursor.getColumnCount() > 0) {
            cursor.moveToFirst();
            String edam = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            File pathFile = new File(edam);
            if (pathFile.exists()) {
                photo = new PugaiPadamOdaThagaval();
                photo.pugaiPadamPaguthi = context.getString(R.string.kadaisi);
                photo.pugaiPadamEdam = edam;
                photo.pugaiPadamThisai = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION));
                photo.pugaiPadamNeram = pathFile.lastModified();
                photo.pugaiPadamPer = FilenameUtils.getName(edam);
                photo.paguthiyilIthanai = 100;
            }
        }
        if (cursor != null) cursor.close();
        return photo;
    }

    /**
     * Projecting only _ID keeps the query small, since only the row count is used. A null cursor
     * gives 0.
     */
    public static int getPugaiPadamEnnikai(Context context) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                null,
                null,
                null);
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * Same counting approach as getPugaiPadamEnnikai, run against the video table.
     */
    public static int getOodumPadamEnnikai(Context context) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID},
                null,
                null,
                null);
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * Picks the table with S.isImage on the path; every other path goes to the video table. It
     * removes only rows whose DATA equals the given string exactly and returns the number of rows
     * the resolver reports deleted, 0 when nothing matched.
     */
    public static int azhipuOfTheMedia(ContentResolver resolver, String edamOfTheImage) {
        Uri externalUri;
        String column;
        String[] selectionArgs = new String[1];
        selectionArgs[0] = edamOfTheImage;
        String selection;
        if (S.isImage(edamOfTheImage)) {
            externalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            column = MediaStore.Images.Media.DATA;
            selection = column + " =? ";
        } else {
            externalUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            column = MediaStore.Video.Media.DATA;
            selection = column + " =? ";
        }
        return resolver.delete(externalUri, selection, selectionArgs);
    }

    /**
     * Calling equals on the constant means a URI with no authority returns false instead of
     * throwing.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * equalsIgnoreCase accepts "FILE" as well as "file", and a null scheme gives false.
     */
    public static boolean isFileUri(Uri uri) {
        return "file".equalsIgnoreCase(uri.getScheme());
    }

    /**
     * Only builds the path; nothing here creates the directory. Callers must call mkdirs before
     * writing into it or its .share, .pick, .crop and .view children.
     */
    public static File getTempDir(Context context) {
        return new File(context.getExternalFilesDir(null), ".temp");
    }

    public static File getTempShareDir(Context context) {
        return new File(getTempDir(context), ".share");
    }
    public static File getTempPickDir(Context context) {
        return new File(getTempDir(context), ".pick");
    }
    public static File getTempCropDir(Context context) {
        return new File(getTempDir(context), ".crop");
    }
    public static File getTempViewDir(Context context) {
        return new File(getTempDir(context), ".view");
    }
    public static File getThumbNailDir(Context context) {
        return new File(context.getExternalFilesDir(null),"kattaiviral");
    }
    /**
     * Unlike the other directories, this one lies in shared external storage under Pictures, not
     * in the app's own files directory.
     */
    public static File getPublicCropDir() {
        return new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES + "/Gallery/Cropped");
    }

}
