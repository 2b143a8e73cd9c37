/*
 * Lets the user crop an image given as a Uri and returns the crop to the calling activity as its
 * result. The option constructor stores the caller's settings, and onCreateView inflates the
 * layout and runs init. init turns the Uri into a file path, picks where the crop will be written,
 * and wires the ratio, cancel and crop controls. The crop control reads the bitmap on the UI
 * thread, then scales and writes it on a background thread. It then either returns a URI built for
 * the file or scans the file into the media store and returns the scanned URI. Fields that init
 * sets (fileToScan, isFromFileProvider, time) and the ratio index are read later by the crop task,
 * so init must run before any click.
 */
package yogesh.firzen.gallery.pugaipadam;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.CropImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import yogesh.firzen.gallery.R;
import yogesh.firzen.gallery.U.IU;
import yogesh.firzen.gallery.U.T;
import yogesh.firzen.mukkiasevaigal.M;

/**
 * Kept across activity re-creation by setRetainInstance, so values set by the constructor and by
 * init survive a configuration change.
 */
public class PugaiPadamSirusuAakiFragment extends Fragment {
    /**
     * The inflated view that findViewById searches; onCreateView assigns it before init runs,
     * because init looks up views through it.
     */
    private View rootView;
    /**
     * Path the crop is written to and reported back: either the first free _cropped_N sibling of
     * the source, or a new Cropped_ file in T.getPublicCropDir().
     */
    private String fileToScan;
    /**
     * True only when the Uri went through the generic provider branch; it makes onPostExecute
     * return a URI built for the file instead of running a media scan.
     */
    private boolean isFromFileProvider = false;

    /**
     * Always one past the mode the ratio button last applied, in the range 0 to 6. After six
     * clicks it is 6 and the view is in circle mode, which the writer checks to pick PNG.
     */
    private int cropRatioIndex = 0;

    /**
     * Set by the background step of the crop task and read in onPostExecute; only when it is true
     * is a result set and the activity finished.
     */
    boolean cropFlag = false;
    /**
     * A nonzero aspect pair fixes the starting crop ratio; a positive output pair caps the crop's
     * size before it is written or returned.
     */
    int aspectX, aspectY, outputX, outputY;
    private boolean scale, return_data, noFaceDetection;
    private String crop;
    private Parcelable output;
    private String outputFormat;
    /**
     * The source image from the caller; init resolves it to a file path according to its form.
     */
    private Uri uri;
    /** Time of the source file, which the written crop takes; 0 when there is none. */
    private long time;

    /**
     * Empty constructor for when the platform creates the fragment itself; it retains the
     * instance, as the option constructor does.
     */
    public PugaiPadamSirusuAakiFragment() {
        setRetainInstance(true);
    }

    @SuppressLint("ValidFragment")
    public PugaiPadamSirusuAakiFragment(int aspectX, int aspectY, int outputX, int outputY, String crop, boolean return_data, boolean scale, boolean noFaceDetection, Parcelable output, String outputFormat, Uri uri) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        this.outputX = outputX;
        this.outputY = outputY;
        this.crop = crop;
        this.return_data = return_data;
        this.scale = scale;
        this.noFaceDetection = noFaceDetection;
        this.output = output;
        this.outputFormat = outputFormat;
        this.uri = uri;

        setRetainInstance(true);
    }

    /**
     * init runs each time the view is created, so the Uri is resolved again, and any provider copy
     * redone, whenever the view is rebuilt.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_pugai_padam_sirusu_aaki, container, false);

        init();

        return rootView;
    }

    /**
     * Tries document, file, media-store and generic-provider forms of uri in turn to get a
     * readable path; a null path ends the activity at the bottom.
     */
    private void init() {
        String imgToCrop = null;
        // Document URIs exist only from KitKat on; on older versions, or for non-document URIs,
        // the later branches handle the Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(getActivity(), uri)) {
            if (T.isMediaDocument(uri)) {
                String wholeID = DocumentsContract.getDocumentId(uri);
                // Document ids have the form type:number, so an id such as image:42 yields 42,
                // which is matched against the image table's _ID.
                String id = wholeID.split(":")[1];

                Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media.DATA}, MediaStore.Images.Media._ID + "=?",
                        new String[]{id}, null);

                // The count check keeps moveToFirst and getString off an empty cursor; with no
                // row, imgToCrop stays null.
                if (cursor != null && cursor.getCount() > 0 && cursor.getColumnCount() > 0) {
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    imgToCrop = cursor.getString(columnIndex);
                }
                if (cursor != null) cursor.close();
            } else if (T.isDownloadsDocument(uri)) {
                String id = DocumentsContract.getDocumentId(uri);

                // Newer platforms give a "raw:" id holding the file path itself, and other
                // prefixed ids that are not download numbers; only a number is looked up.
                if (id.startsWith("raw:")) imgToCrop = id.substring(4);
                else if (TextUtils.isDigitsOnly(id)) {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));

                    Cursor cursor = getActivity().getContentResolver().query(contentUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);

                    if (cursor != null && cursor.getCount() > 0 && cursor.getColumnCount() > 0) {
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        imgToCrop = cursor.getString(columnIndex);
                    }
                    if (cursor != null) cursor.close();
                }
            } else if (T.isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // An id such as primary:DCIM/a.jpg becomes the external storage directory plus
                // /DCIM/a.jpg; ids on any other volume leave the path null.
                final String[] split = docId.split(":");
                final String type = split[0];

                if ("primary".equalsIgnoreCase(type)) {
                    imgToCrop = Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            }
        } else if (T.isFileUri(uri)) {
            imgToCrop = uri.getPath();
        } else if (uri.toString().contains(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())) {
            Cursor cursor = getActivity().getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);

            if (cursor != null && cursor.getCount() > 0 && cursor.getColumnCount() > 0) {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                imgToCrop = cursor.getString(columnIndex);
            }
            if (cursor != null) cursor.close();
        } else {
            // Content from another app's provider: copy it into the temp crop dir first
            isFromFileProvider = true;
            // Holds the display name first, then only its extension: photo.png gives png. With no
            // name row, the copy gets a jpg extension.
            String extension = null;
            Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.getColumnCount() > 0) {
                cursor.moveToFirst();
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                extension = cursor.getString(nameIndex);
            }
            if (cursor != null) cursor.close();

            if (extension == null) {
                extension = "jpg";
            } else {
                extension = FilenameUtils.getExtension(extension);
            }

            // Clears earlier copies; a failure is only printed. copyInputStreamToFile creates the
            // missing parent directory again when it writes.
            try {
                FileUtils.forceDelete(T.getTempCropDir(getActivity()));
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The millisecond timestamp gives each copy its own name, such as Crop_<millis>.png.
            File file = new File(T.getTempCropDir(getActivity()), "Crop_" + System.currentTimeMillis() + "." + extension);

            try {
                // Copies the provider's content through a read-only file descriptor. imgToCrop is
                // set only if the copy completes; otherwise the null path ends the activity below.
                FileUtils.copyInputStreamToFile(new FileInputStream(
                        getActivity().getContentResolver().openFileDescriptor(uri, "r").getFileDescriptor()), file);
                imgToCrop = file.getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (imgToCrop != null) {
            File f = new File(imgToCrop);

            // A source whose path contains that of T.getTempViewDir(...) is not cropped beside
            // itself. Instead the crop goes to a new Cropped_<millis> file, with the source's
            // extension, in T.getPublicCropDir().
            if (imgToCrop.contains(T.getTempViewDir(getActivity()).getAbsolutePath())) {
                T.getPublicCropDir().mkdirs();
                f = new File(T.getPublicCropDir(), "Cropped_" + System.currentTimeMillis() + "." + FilenameUtils.getExtension(imgToCrop));
                fileToScan = f.getAbsolutePath();
            }

            // In that redirected case f is the new, unwritten file, so this block is skipped: time
            // stays 0 and fileToScan keeps the Cropped_ path.
            if (f.exists()) {
                time = f.lastModified();
                String file = FilenameUtils.removeExtension(f.getAbsolutePath());
                String ext = FilenameUtils.getExtension(f.getAbsolutePath());
                int number = 0;

                // Find the first free "_cropped_N" name next to the source file
                try {
                    // With a.jpg, a_cropped_0.jpg and a_cropped_1.jpg present, number stops at 2
                    // and the crop becomes a_cropped_2.jpg. An exception ends the search at the
                    // current number.
                    while (FileUtils.directoryContains(new File(f.getParent()), new File(file + "_cropped_" + number + "." + ext)))
                        number++;

                } catch (IOException e) {
                    e.printStackTrace();
                }

                File croppedFile = new File(file + "_cropped_" + number + "." + ext);

                fileToScan = croppedFile.getAbsolutePath();
            }

            M.L("From PugaiPadamSirusuAaki scanFile", fileToScan);

            final CropImageView cropImageView = findViewById(R.id.sirusu);
            cropImageView.setImageBitmap(BitmapFactory.decodeFile(imgToCrop));
            // Both aspect values must be nonzero to fix a ratio; otherwise cropping starts free.
            // The ratio button can replace either choice later.
            if (aspectX != 0 && aspectY != 0)
                cropImageView.setCustomRatio(aspectX, aspectY);
            else
                cropImageView.setCropMode(CropImageView.CropMode.RATIO_FREE);

            ImageView cropButton = findViewById(R.id.sei);
            ImageView cancel = findViewById(R.id.venam);
            final AppCompatButton ratioButton = findViewById(R.id.vidham);
            ratioButton.setText("FREE");
            // Each click applies the mode for the current index and then advances it, so
            // successive clicks give Square, 4:3, 16:9, 3:4, 9:16, Circle, FREE, and then start
            // over.
            ratioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cropRatioIndex == 0) {
                        cropImageView.setCropMode(CropImageView.CropMode.RATIO_1_1);
                        ratioButton.setText("Square");
                    } else if (cropRatioIndex == 1) {
                        cropImageView.setCropMode(CropImageView.CropMode.RATIO_4_3);
                        ratioButton.setText("4:3");
                    } else if (cropRatioIndex == 2) {
                        cropImageView.setCropMode(CropImageView.CropMode.RATIO_16_9);
                        ratioButton.setText("16:9");
                    } else if (cropRatioIndex == 3) {
                        cropImageView.setCropMode(CropImageView.CropMode.RATIO_3_4);
                        ratioButton.setText("3:4");
                    } else if (cropRatioIndex == 4) {
                        cropImageView.setCropMode(CropImageView.CropMode.RATIO_9_16);
                        ratioButton.setText("9:16");
                    } else if (cropRatioIndex == 5) {
                        cropImageView.setCropMode(CropImageView.CropMode.CIRCLE);
                        ratioButton.setText("Circle");
                    } else {
                        cropImageView.setCropMode(CropImageView.CropMode.RATIO_FREE);
                        ratioButton.setText("FREE");
                    }

                    cropRatioIndex++;
                    // The wrap gives seven states: from 6, the click that restores FREE moves the
                    // index to 7, which is reset to 0.
                    if (cropRatioIndex > 6) {
                        cropRatioIndex = 0;
                    }
                }
            });
            // Finishing without setResult leaves the activity's result as RESULT_CANCELED.
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cropFlag = false;
                    getActivity().finish();
                }
            });
            // Viewing, processing and reporting are split by thread: the bitmap is read from the
            // view on the UI thread, scaled and written in the background, and the result is set
            // back on the UI thread.
            cropButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @SuppressLint("StaticFieldLeak")
                public void onClick(View v) {
                    // Using the thread-pool executor means the task does not wait behind other
                    // AsyncTasks queued on the default serial executor.
                    new AsyncTask<Void, Void, Void>() {
                        Bitmap cropped;

                        @Override
                        protected void onPreExecute() {
                            cropped = cropImageView.getCroppedBitmap();
                        }

                        @Override
                        protected Void doInBackground(Void... params) {
                            // Scaling happens only for a positive output pair. Each side is
                            // clamped to the crop, so outputX 500 on a 300-wide crop gives w 300;
                            // the pair is then passed to IU.createScaledBitmap with FIT.
                            if (outputX > 0 && outputY > 0) {
                                int w = outputX > cropped.getWidth() ? cropped.getWidth() : outputX;
                                int h = outputY > cropped.getHeight() ? cropped.getHeight() : outputY;
                                cropped = IU.createScaledBitmap(cropped, w, h, IU.ScalingLogic.FIT);
                            }

                            if (!return_data) {
                                try {
                                    FileOutputStream outputStream = new FileOutputStream(fileToScan);
                                    // Index 6 means circle mode is showing, and the crop is saved
                                    // as PNG, which ignores the 80 quality hint; every other mode
                                    // writes JPEG at quality 100.
                                    if (cropRatioIndex == 6)
                                        cropped.compress(Bitmap.CompressFormat.PNG, 80, outputStream);
                                    else
                                        cropped.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

                                    outputStream.close();
                                    // The crop keeps its source's time, set once the file is written.
                                    if (time > 0) new File(fileToScan).setLastModified(time);
                                    cropFlag = true;
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                    cropFlag = false;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else
                                // The caller takes the bitmap itself as "data"; no file is written.
                                cropFlag = true;

                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            // When cropFlag is false nothing happens here, and the user can crop
                            // again or cancel.
                            if (cropFlag) {
                                final Intent intent = new Intent();
                                if (isFromFileProvider) {
                                    Uri uri;
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                                        uri = Uri.fromFile(new File(fileToScan));
                                    else
                                        uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", new File(fileToScan));

                                    intent.setDataAndType(uri, "image/*");
                                    // Lets the receiving app read the content URI without its own
                                    // storage permission.
                                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    if (return_data) {
                                        intent.putExtra("data", cropped);
                                    }
                                    getActivity().setResult(Activity.RESULT_OK, intent);
                                    getActivity().finish();
                                } else {
                                    // Other sources are scanned into the media store first. The
                                    // result is set inside the callback so that the caller
                                    // receives the URI the scan assigned.
                                    MediaScannerConnection.scanFile(getContext(), new String[]{fileToScan}, new String[]{"image/*"}, new MediaScannerConnection.OnScanCompletedListener() {
                                        @Override
                                        public void onScanCompleted(String s, Uri uri) {
                                            M.L("From PugaiPadamSirusuAaki crop done", uri);

                                            intent.setDataAndType(uri, "image/*");

                                            if (return_data) {
                                                intent.putExtra("data", cropped);
                                            }
                                            getActivity().setResult(Activity.RESULT_OK, intent);
                                            getActivity().finish();
                                        }
                                    });
                                }
                            }
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                }
            });
        } else {
            // No usable path was found: the message goes to M.T and the activity finishes without
            // setting a result.
            M.T(getActivity(), "Please select a valid image");
            getActivity().finish();
        }
    }

    /**
     * Searches rootView, so it only works once onCreateView has inflated the layout; the type
     * parameter lets callers assign the view without a cast.
     */
    private <V extends View> V findViewById(int id) {
        return rootView.findViewById(id);
    }
}
