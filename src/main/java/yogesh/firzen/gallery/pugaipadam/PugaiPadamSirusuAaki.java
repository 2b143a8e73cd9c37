/*
 * Full-screen host that reads crop settings from the launching Intent and passes them, with the
 * Intent's data Uri, to a new PugaiPadamSirusuAakiFragment added into R.id.frame. Missing extras
 * take the defaults given to the getters: 0 for aspectX and aspectY, -1 for outputX and outputY,
 * false for return-data and scale, and true for noFaceDetection. Missing string and parcelable
 * extras arrive as null.
 */
package yogesh.firzen.gallery.pugaipadam;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import yogesh.firzen.gallery.R;
import yogesh.firzen.mukkiasevaigal.M;

public class PugaiPadamSirusuAaki extends AppCompatActivity {
    private int cropMode = 0;
    private String crop;
    private String fileToScan;
    private String outputFormat;
    private Parcelable output;
    private boolean noFaceDetection, scale, return_data;
    int aspectX,outputX,aspectY,outputY;
    PugaiPadamSirusuAakiFragment fragment;
    boolean cropFlag = false;
    private boolean isFromFileProvider = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_sirusu_aaki);
        Intent i = getIntent();
        aspectX = i.getIntExtra("aspectX", 0);
        aspectY = i.getIntExtra("aspectY", 0);
        outputX = i.getIntExtra("outputX", -1);
        outputY = i.getIntExtra("outputY", -1);
        crop = i.getStringExtra("crop");
        return_data = i.getBooleanExtra("return-data", false);
        scale = i.getBooleanExtra("scale", false);
        output = i.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        outputFormat = i.getStringExtra("outputFormat");
        noFaceDetection = i.getBooleanExtra("noFaceDetection", true);
        Uri uri = getIntent().getData();


        M.L("From PugaiPadamSirusuAaki crop params", aspectX, aspectY, outputX,
                outputY, crop, return_data, scale, noFaceDetection, output, outputFormat);
        M.L("From PugaiPadamPaarvai URI", uri);

        // The fragment receives the values only through this constructor, so the argument order
        // here must match its parameter list.
        fragment = new PugaiPadamSirusuAakiFragment(aspectX, aspectY, outputX, outputY, crop, return_data, scale, noFaceDetection, output, outputFormat, uri);

        getSupportFragmentManager().beginTransaction().add(R.id.frame, fragment).commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }


}
