/*
 * Runs a full-screen editor for one image: it loads a file path, or a content URI resolved to a
 * path, scales a preview copy into ori, and offers square fit, filters, tune sliders, flips,
 * rotations, perspective and colour replacement. Each mode edits a working record and previews it
 * on ori, and its done button pushes that record onto order and a copy of the result onto picCurr.
 * Undo and redo move matching pairs between those stacks and undo/picUndo, and every new edit
 * clears the redo side. The state field records which mode's bars are showing, so back can cancel
 * that mode. Saving decodes the source file again at full size, replays order oldest-first in a
 * background task, encodes PNG or JPEG, writes the bytes, then scans the file and posts a
 * notification.
 */
package yogesh.firzen.gallery.pugaipadam;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.azeesoft.lib.colorpicker.ColorPickerDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Stack;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;

import yogesh.firzen.customviews.EyeDropperListener;
import yogesh.firzen.customviews.EyeDropperTool;
import yogesh.firzen.filelister.FileListerDialog;
import yogesh.firzen.filelister.OnFileSelectedListener;
import yogesh.firzen.gallery.R;
import yogesh.firzen.gallery.U.A.Flip3dAnimation;
import yogesh.firzen.gallery.U.BlurBuilder;
import yogesh.firzen.gallery.U.IU;
import yogesh.firzen.gallery.U.V.FilterStrip;
import yogesh.firzen.gallery.U.V.OnFilterSelectedListener;
import yogesh.firzen.gallery.U.V.VerticalSeekBar;
import yogesh.firzen.mukkiasevaigal.M;
import yogesh.firzen.mukkiasevaigal.P;
import yogesh.firzen.mukkiasevaigal.S;

/**
 * The working bitmap ori is the base for every preview and is replaced on each commit, undo and
 * redo. The view, the filter strip and the eye dropper are each handed ori again after it changes,
 * so they stay in step with the history.
 */
public class PugaiPadamThogu extends AppCompatActivity {

    /**
     * These are the values the state field takes. The code only compares them for equality, so any
     * six distinct ints would do. They are ints that share names with the inner record classes
     * below, and they are not the classes themselves.
     */
    private static int NORMAL = 0;
    private static int SQFIT = 1;
    private static int FILTERS = 2;
    private static int TUNE = 3;
    private static int PERSPECTIVE = 4;
    private static int COLORFX = 5;

    /**
     * The state starts as NORMAL, so back asks whether to discard changes. Each mode entry sets
     * its own value, and the cancel, done and back paths set it to NORMAL again.
     */
    private int state = NORMAL;

    /**
     * These are the working records for the mode being edited; sliders and pickers write into
     * them. A commit pushes the instance onto order and puts a fresh one in the field, so later
     * edits never change a record that is already in the history.
     */
    private SQFIT sqfit = new SQFIT();
    private FILTER filter = new FILTER();
    private FLIP flip = new FLIP();
    private TUNE tune = new TUNE();
    private ROTATE rotate = new ROTATE();
    private PERSPECTIVE perspective = new PERSPECTIVE();

    /**
     * order and picCurr grow and shrink together: each commit pushes one record and one bitmap,
     * and undo pops one of each. The bottom pair is a DUMMY and the first copy of ori. undo and
     * picUndo hold the popped pairs for redo, in the same parallel way.
     */
    private Stack<Object> order = new Stack<>();
    private Stack<Object> undo = new Stack<>();
    private Stack<Bitmap> picCurr = new Stack<>();
    private Stack<Bitmap> picUndo = new Stack<>();

    /**
     * This is the path of the source image. The save decodes this file again, so the output keeps
     * the source resolution even when ori was scaled down for display.
     */
    private String file;
    private ImageView imageView;
    private Bitmap ori;
    private Context context;
    private FilterStrip filterStrip;
    /**
     * colors[0] is the hex of the colour picked from the image and colors[1] is the hex of its
     * replacement. colorFXGo swaps in a new two-slot array, so a later colour FX session starts
     * with both slots null.
     */
    private String[] colors = new String[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window becomes full screen before the layout is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_pugai_padam_thogu);
        context = this;
        // This puts the bars in their normal-mode layout. Undo and redo start hidden because the
        // history holds only the starting pair.
        otherAppbarsHide();
        findViewById(R.id.redo).setVisibility(View.GONE);
        findViewById(R.id.undo).setVisibility(View.GONE);
        // A caller can pass the image path directly in this string extra; otherwise the intent
        // data is used.
        if (getIntent().getStringExtra("pugaiPadamPaarvai") != null) {
            file = getIntent().getStringExtra("pugaiPadamPaarvai");
        } else {
            // Without the string extra, the image comes from the intent data. A URI path that is
            // not a real file is resolved through the MediaStore DATA column, on the first row of
            // the query, when the provider has that column and a row.
            Uri uri = getIntent().getData();
            file = uri.getPath();
            if (!new File(file).exists()) {
                Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                if (cursor != null) {
                    int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (cursor.moveToFirst() && idx >= 0)
                        file = cursor.getString(idx);
                    cursor.close();
                }
            }
        }

        ori = BitmapFactory.decodeFile(file);
        // An image that can't be read from a file can't be edited and saved.
        if (ori == null) {
            M.T(this, "Please select a valid image");
            finish();
            return;
        }

        // The preview is capped at 90% of the smaller of S.widthPixels and S.heightPixels. For
        // example, 1080 and 1920 give 1080, and the compound *= truncates 972.0 to 972. A
        // 3000x4000 image then has rat 0.75 and is asked for at 729x972. A 4000x3000 image is
        // asked for at 1296x972, because the height is always passed as maxSize.
        int maxSize = S.widthPixels;
        if (maxSize > S.heightPixels) {
            maxSize = S.heightPixels;
        }
        maxSize *= 0.9f;
        if (ori.getHeight() > maxSize || ori.getWidth() > maxSize) {
            float rat = (float) ori.getWidth() / (float) ori.getHeight();
            int w = (int) (maxSize * rat);
            ori = IU.createScaledBitmap(ori, w, maxSize, IU.ScalingLogic.FIT);
        }
        imageView = findViewById(R.id.imagePrev);
        imageView.setImageBitmap(ori);

        // The DUMMY record and the first copy form the base of the history. Undo stops once DUMMY
        // is on top, so the starting image cannot be popped. The copy is a separate bitmap, so
        // replacing ori later does not change this base.
        order.push(new DUMMY());
        picCurr.push(ori.copy(ori.getConfig(), true));

        // The strip is built from the scaled ori. Every commit, undo and redo that changes ori
        // calls setBitmap so the strip is given the current image.
        filterStrip = new FilterStrip(this, ori);
        filterStrip.setId(R.id.filter_strip);
        filterStrip.setOnFilterSelectedListener(new OnFilterSelectedListener() {
            @Override
            public void onFilterSelected(int which, String title) {
                // Tapping a filter only records which and title in the working FILTER and shows a
                // preview made from ori; nothing enters the history until done. Case 0 shows ori
                // unchanged. The save switch has no case 0, so a committed which of 0 leaves the
                // photo as it is. The sepia arguments here must match those in the save replay,
                // case for case, or the saved file will differ from the preview.
                filter.which = which;
                filter.title = title;
                switch (which) {
                    case 0:
                        imageView.setImageBitmap(ori);
                        break;
                    case 1:
                        imageView.setImageBitmap(IU.getGreyScale(ori));
                        break;
                    case 2:
                        imageView.setImageBitmap(IU.getInvert(ori));
                        break;
                    case 3:
                        imageView.setImageBitmap(IU.getSepiaToningEffect(ori, 60f, 30f, 15f));
                        break;
                    case 4:
                        imageView.setImageBitmap(IU.getSepiaToningEffect(ori, 60f, 15f, 15f));
                        break;
                    case 5:
                        imageView.setImageBitmap(IU.getSepiaToningEffect(ori, 15f, 60f, 15f));
                        break;
                    case 6:
                        imageView.setImageBitmap(IU.getSepiaToningEffect(ori, 15f, 15f, 60f));
                        break;
                }
            }
        });

        // These calls only register listeners on views from the inflated layout. No edit runs
        // until the user taps a control.
        appBar();
        dpAppBar();
        filterAppBar();
        tuneAppBar();
        flippy();
        rotaty();
        perspy();
    }

    /**
     * These are the listeners for the main top and bottom bars: exit, save, undo, redo, the flip
     * and rotate menus, perspective, colour FX, and the three modes that swap the bars for their
     * own.
     */
    private void appBar() {
        findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishDiag();
            }
        });
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveDialog();
            }
        });


        findViewById(R.id.undo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                undo();
            }
        });
        findViewById(R.id.redo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redo();
            }
        });
        findViewById(R.id.flip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flippyCome();
            }
        });
        findViewById(R.id.rotate_main).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotatyCome();
            }
        });
        findViewById(R.id.perspective).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                perspyCome();
            }
        });
        findViewById(R.id.colorfx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorFX();
            }
        });

        findViewById(R.id.sqfit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Square fit first renders ori with the current sqfit settings, then swaps the
                // main bars for the square fit bars. After that it lays the preview out between
                // the square fit top and bottom bars.
                state = SQFIT;
                setSqImg();
                findViewById(R.id.topAppBar).setVisibility(View.GONE);
                findViewById(R.id.topAppbarMorph).setVisibility(View.GONE);
                findViewById(R.id.bottomAppBar).setVisibility(View.GONE);
                findViewById(R.id.bottomDpAppBar).setVisibility(View.VISIBLE);
                findViewById(R.id.topAppBarDp).setVisibility(View.VISIBLE);
                setImgPrevSqfit();
            }
        });
        findViewById(R.id.filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering filters adds filterStrip to rootView inside setImgPrevFilters. Clear,
                // done and back each remove it again. The next entry depends on that, because a
                // view can have only one parent at a time.
                state = FILTERS;
                findViewById(R.id.topAppBar).setVisibility(View.GONE);
                findViewById(R.id.topAppbarMorph).setVisibility(View.GONE);
                findViewById(R.id.bottomAppBar).setVisibility(View.GONE);
                findViewById(R.id.topAppBarFi).setVisibility(View.VISIBLE);
                setImgPrevFilters();
            }
        });
        findViewById(R.id.tune).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tune mode shows its own top and bottom bars. The preview starts as whatever
                // imageView already holds, and it changes only when a slider moves.
                state = TUNE;
                findViewById(R.id.topAppBar).setVisibility(View.GONE);
                findViewById(R.id.topAppbarMorph).setVisibility(View.GONE);
                findViewById(R.id.bottomAppBar).setVisibility(View.GONE);
                findViewById(R.id.bottomTuneAppBar).setVisibility(View.VISIBLE);
                findViewById(R.id.topAppBarTu).setVisibility(View.VISIBLE);
                setImgPrevTune();
            }
        });
    }

    /**
     * Both flip buttons close the menu and play a 3D flip animation on the current bitmap. The
     * flipped bitmap is computed only when the animation ends, and then the edit is recorded.
     * Because the commit waits for the animation end, a second tap during the animation starts its
     * own animation and its own later commit.
     */
    private void flippy() {
        findViewById(R.id.flip_horizontal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flippyGo();
                Flip3dAnimation animation = new Flip3dAnimation(imageView, true);
                animation.applyPropertiesInRotation();
                imageView.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (findViewById(R.id.undo).getVisibility() == View.GONE) {
                            findViewById(R.id.undo).setVisibility(View.VISIBLE);
                        }
                        // Argument 2 is used with flip_h here and in the save replay. A fresh FLIP
                        // has both flags false, so this toggle sets exactly one flag per record.
                        imageView.setImageBitmap(IU.flipImage(ori, 2));
                        flip.flip_h = !flip.flip_h;
                        order.push(flip);
                        flip = new FLIP();
                        // The bitmap just set is read back from the drawable to become the new
                        // ori. puthu() then pushes a copy of it and clears any redo history.
                        ori = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                        picCurr.push(puthu());
                        filterStrip.setBitmap(ori);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });
        findViewById(R.id.flip_vertical).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flippyGo();
                Flip3dAnimation animation = new Flip3dAnimation(imageView, false);
                animation.applyPropertiesInRotation();
                imageView.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (findViewById(R.id.undo).getVisibility() == View.GONE) {
                            findViewById(R.id.undo).setVisibility(View.VISIBLE);
                        }
                        // The vertical button pairs argument 1 with flip_v, and the save replay
                        // uses the same pairing.
                        imageView.setImageBitmap(IU.flipImage(ori, 1));
                        flip.flip_v = !flip.flip_v;
                        order.push(flip);
                        flip = new FLIP();
                        ori = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                        picCurr.push(puthu());
                        filterStrip.setBitmap(ori);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });

    }

    /**
     * Each rotate button animates the view around its centre for 250 ms. It then replaces ori with
     * the result of IU.rotateImage and records the IU.ROTATE_* constant it used.
     * Math.toDegrees(Math.PI / 2) is 90, so from a view rotation of 0 the left button animates
     * from 0 to -90.
     */
    private void rotaty() {
        findViewById(R.id.rot_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotatyGo();
                RotateAnimation r = new RotateAnimation(imageView.getRotation(), ((float) (imageView.getRotation() - Math.toDegrees((Math.PI / 2)))), imageView.getWidth() / 2, imageView.getHeight() / 2);
                r.setDuration(250);
                imageView.startAnimation(r);
                r.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (findViewById(R.id.undo).getVisibility() == View.GONE) {
                            findViewById(R.id.undo).setVisibility(View.VISIBLE);
                        }
                        imageView.setImageBitmap(IU.rotateImage(ori, IU.ROTATE_LEFT));
                        // The same constant goes into the record, and the save passes it back to
                        // IU.rotateImage on the full-size photo.
                        rotate.rot = IU.ROTATE_LEFT;
                        order.push(rotate);
                        rotate = new ROTATE();
                        ori = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                        picCurr.push(puthu());
                        filterStrip.setBitmap(ori);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });
        findViewById(R.id.rot_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotatyGo();
                // Right rotation animates the other way, from the current rotation to rotation +
                // 90, with the same centre and duration.
                RotateAnimation r = new RotateAnimation(imageView.getRotation(), ((float) (imageView.getRotation() + Math.toDegrees((Math.PI / 2)))), imageView.getWidth() / 2, imageView.getHeight() / 2);
                r.setDuration(250);
                imageView.startAnimation(r);
                r.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        if (findViewById(R.id.undo).getVisibility() == View.GONE) {
                            findViewById(R.id.undo).setVisibility(View.VISIBLE);
                        }
                        imageView.setImageBitmap(IU.rotateImage(ori, IU.ROTATE_RIGHT));
                        rotate.rot = IU.ROTATE_RIGHT;
                        order.push(rotate);
                        rotate = new ROTATE();
                        ori = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                        picCurr.push(puthu());
                        filterStrip.setBitmap(ori);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });
        findViewById(R.id.rot_180).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotatyGo();
                // The 180 button animates through Math.toDegrees(Math.PI), which is 180 degrees,
                // and records IU.ROTATE_TOPBOTTOM.
                RotateAnimation r = new RotateAnimation(imageView.getRotation(), (float) (imageView.getRotation() + Math.toDegrees(Math.PI)), imageView.getWidth() / 2, imageView.getHeight() / 2);
                r.setDuration(250);
                imageView.startAnimation(r);
                r.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (findViewById(R.id.undo).getVisibility() == View.GONE) {
                            findViewById(R.id.undo).setVisibility(View.VISIBLE);
                        }
                        imageView.setImageBitmap(IU.rotateImage(ori, IU.ROTATE_TOPBOTTOM));
                        rotate.rot = IU.ROTATE_TOPBOTTOM;
                        order.push(rotate);
                        rotate = new ROTATE();
                        ori = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                        picCurr.push(puthu());
                        filterStrip.setBitmap(ori);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });
    }

    /**
     * Perspective uses mode 0 for horizontal, 1 for vertical and 2 for both, and -1 after restore.
     * The two sliders map progress to a factor by (90 - progress) / 4.5. For example, 0 gives 20,
     * 45 gives 10, 90 gives 0 and 135 gives -10. Each slider move renders again from ori, so tilts
     * do not build up.
     */
    private void perspy() {

        findViewById(R.id.clear_pe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear drops the mode and both factors and shows ori. Setting both sliders back
                // to 90 can fire their change listeners, which then recompute the factors as 0.
                perspective.restore();
                imageView.setImageBitmap(ori);
                setNormalPersp();
                ((AppCompatSeekBar) findViewById(R.id.persp_hori_seek)).setProgress(90);
                ((VerticalSeekBar) findViewById(R.id.persp_vert_seek)).setProgress(90);
            }
        });
        findViewById(R.id.done_pe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done pushes the working PERSPECTIVE as it is, with its mode and factors. ori
                // becomes the perspective preview currently shown, and a copy of it is pushed to
                // picCurr.
                if (findViewById(R.id.undo).getVisibility() == View.GONE) {
                    findViewById(R.id.undo).setVisibility(View.VISIBLE);
                }
                order.push(perspective);
                perspective = new PERSPECTIVE();
                ori = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                picCurr.push(puthu());
                imageView.setImageBitmap(ori);
                state = NORMAL;
                filterStrip.setBitmap(ori);
                setNormalPersp();
                ((AppCompatSeekBar) findViewById(R.id.persp_hori_seek)).setProgress(90);
                ((VerticalSeekBar) findViewById(R.id.persp_vert_seek)).setProgress(90);
            }
        });

        findViewById(R.id.restore_pe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restore keeps the chosen mode, zeroes both factors and shows that mode with no
                // tilt. The sliders then go back to their centre value of 90.
                int p = perspective.mode;
                perspective.restore();
                perspective.mode = p;
                imageView.setImageBitmap(IU.perspective(ori, perspective.mode, perspective.factX, perspective.factY));
                ((AppCompatSeekBar) findViewById(R.id.persp_hori_seek)).setProgress(90);
                ((VerticalSeekBar) findViewById(R.id.persp_vert_seek)).setProgress(90);
            }
        });

        findViewById(R.id.persp_hori).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                state = PERSPECTIVE;
                findViewById(R.id.persp_vert_seek).setVisibility(View.GONE);
                findViewById(R.id.persp_hori_seek).setVisibility(View.VISIBLE);
                setPersp();
                perspyGo();
                // Horizontal mode keeps only factX; factY is zeroed by restore. For example, factX
                // 10 and factY 5 become mode 0, factX 10 and factY 0, so a tilt from the other
                // axis is not carried over.
                float p = perspective.factX;
                perspective.restore();
                perspective.mode = 0;
                perspective.factX = p;
                imageView.setImageBitmap(IU.perspective(ori, perspective.mode, perspective.factX, perspective.factY));
            }
        });
        findViewById(R.id.persp_vert).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                state = PERSPECTIVE;
                findViewById(R.id.persp_vert_seek).setVisibility(View.VISIBLE);
                findViewById(R.id.persp_hori_seek).setVisibility(View.GONE);
                setPersp();
                perspyGo();
                // Vertical mode keeps only factY and zeroes factX in the same way, then shows mode
                // 1 with that factor.
                float p = perspective.factY;
                perspective.restore();
                perspective.factY = p;
                perspective.mode = 1;
                imageView.setImageBitmap(IU.perspective(ori, perspective.mode, perspective.factX, perspective.factY));
            }
        });
        findViewById(R.id.persp_both).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                state = PERSPECTIVE;
                findViewById(R.id.persp_vert_seek).setVisibility(View.VISIBLE);
                findViewById(R.id.persp_hori_seek).setVisibility(View.VISIBLE);
                setPersp();
                perspyGo();
                // Both-axes mode keeps both factors and renders nothing now; the preview changes
                // when a slider moves next.
                perspective.mode = 2;
            }
        });

        ((AppCompatSeekBar) findViewById(R.id.persp_hori_seek)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // The horizontal slider writes factX and renders from ori with the current mode
                // and factY. Progress 90 gives factX 0.
                perspective.factX = (90 - progress) / 4.5f;
                imageView.setImageBitmap(IU.perspective(ori, perspective.mode, perspective.factX, perspective.factY));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        ((VerticalSeekBar) findViewById(R.id.persp_vert_seek)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                M.L("From PugaiPadamThogu Perspective Vertical", progress);
                // The vertical slider writes factY with the same mapping; for example, progress 63
                // gives (90 - 63) / 4.5 = 6.
                perspective.factY = (90 - progress) / 4.5f;
                imageView.setImageBitmap(IU.perspective(ori, perspective.mode, perspective.factX, perspective.factY));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * This hides the flip menu and removes the root touch listener that flippyCome installed, so
     * later touches on the root pass through again.
     */
    private void flippyGo() {
        if (findViewById(R.id.flippy).getVisibility() == View.VISIBLE) {
            findViewById(R.id.flippy).setVisibility(View.GONE);
            findViewById(R.id.rootView).setOnTouchListener(null);
        }
    }

    /**
     * This does the same for the rotate menu and its root touch listener.
     */
    private void rotatyGo() {
        if (findViewById(R.id.rotaty).getVisibility() == View.VISIBLE) {
            findViewById(R.id.rotaty).setVisibility(View.GONE);
            findViewById(R.id.rootView).setOnTouchListener(null);
        }
    }

    /**
     * This does the same for the perspy panel.
     */
    private void perspyGo() {
        if (findViewById(R.id.perspy).getVisibility() == View.VISIBLE) {
            findViewById(R.id.perspy).setVisibility(View.GONE);
            findViewById(R.id.rootView).setOnTouchListener(null);
        }
    }

    /**
     * Only one pop-up menu shows at a time, so opening the flip menu first hides the rotate and
     * perspy panels. It then clears any earlier root listener before adding its own.
     */
    private void flippyCome() {
        if (findViewById(R.id.rotaty).getVisibility() == View.VISIBLE) {
            findViewById(R.id.rotaty).setVisibility(View.GONE);
        }
        if (findViewById(R.id.perspy).getVisibility() == View.VISIBLE) {
            findViewById(R.id.perspy).setVisibility(View.GONE);
        }
        findViewById(R.id.rootView).setOnTouchListener(null);
        findViewById(R.id.flippy).setVisibility(View.VISIBLE);
        findViewById(R.id.flippy).startAnimation(AnimationUtils.loadAnimation(PugaiPadamThogu.this, R.anim.anim_flippy));
        // Returning true on ACTION_DOWN makes the root view take that gesture, so a tap outside
        // the menu closes it instead of reaching anything beneath.
        findViewById(R.id.rootView).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean consumed = false;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    flippyGo();
                    consumed = true;
                }
                return consumed;
            }
        });
    }

    private void rotatyCome() {
        if (findViewById(R.id.flippy).getVisibility() == View.VISIBLE) {
            findViewById(R.id.flippy).setVisibility(View.GONE);
        }
        if (findViewById(R.id.perspy).getVisibility() == View.VISIBLE) {
            findViewById(R.id.perspy).setVisibility(View.GONE);
        }
        findViewById(R.id.rootView).setOnTouchListener(null);
        findViewById(R.id.rotaty).setVisibility(View.VISIBLE);
        findViewById(R.id.rotaty).startAnimation(AnimationUtils.loadAnimation(PugaiPadamThogu.this, R.anim.anim_flippy));
        // The rotate menu closes the same way: the first ACTION_DOWN on the root hides it and
        // takes the touch.
        findViewById(R.id.rootView).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean consumed = false;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    rotatyGo();
                    consumed = true;
                }
                return consumed;
            }
        });
    }

    /**
     * Perspective has no pop-up menu or touch listener. The button goes straight into both-axes
     * mode with both sliders visible.
     */
    private void perspyCome() {
        state = PERSPECTIVE;
        findViewById(R.id.persp_vert_seek).setVisibility(View.VISIBLE);
        findViewById(R.id.persp_hori_seek).setVisibility(View.VISIBLE);
        setPersp();
        perspective.mode = 2;
    }


    private void filterAppBar() {
        findViewById(R.id.clear_fi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cleared choice is dropped, so a later done without a tap commits none.
                filter = new FILTER();
                // Clear shows the uncommitted ori and restores the normal layout and bars. It also
                // takes the strip out of rootView.
                imageView.setImageBitmap(ori);
                setImgPrevNormal();
                state = NORMAL;
                otherAppbarsHide();
                ((RelativeLayout) findViewById(R.id.rootView)).removeView(filterStrip);
            }
        });
        findViewById(R.id.done_fi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marking the record enabled is what makes the save replay apply it. ori becomes
                // the filtered bitmap shown in the view, so the next mode builds on it.
                filter.enabled = true;
                if (findViewById(R.id.undo).getVisibility() == View.GONE) {
                    findViewById(R.id.undo).setVisibility(View.VISIBLE);
                }
                order.push(filter);
                filter = new FILTER();
                ori = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                picCurr.push(puthu());
                imageView.setImageBitmap(ori);
                setImgPrevNormal();
                state = NORMAL;
                otherAppbarsHide();
                ((RelativeLayout) findViewById(R.id.rootView)).removeView(filterStrip);
                filterStrip.setBitmap(ori);
            }
        });
    }


    private void tuneAppBar() {
        findViewById(R.id.clear_tu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sliders go back to their defaults: brightness 230 gives bri 0, saturation
                // 255 gives sat 1.0, contrast 10 gives con 1.0 and hue 180 gives hue 0. Those
                // values match restore(), so any change listener that fires previews an unchanged
                // image.
                tune.enabled = false;
                tune.restore();
                imageView.setImageBitmap(ori);
                setImgPrevNormal();
                state = NORMAL;
                ((AppCompatSeekBar) findViewById(R.id.bri_pic_dp)).setProgress(230);
                ((AppCompatSeekBar) findViewById(R.id.col_pic_dp)).setProgress(255);
                ((AppCompatSeekBar) findViewById(R.id.con_pic_dp)).setProgress(10);
                ((AppCompatSeekBar) findViewById(R.id.hue_pic_dp)).setProgress(180);
                otherAppbarsHide();
            }
        });
        findViewById(R.id.restore_tu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restore resets the values but stays in tune mode, so the user can keep adjusting
                // from neutral.
                tune.restore();
                ((AppCompatSeekBar) findViewById(R.id.bri_pic_dp)).setProgress(230);
                ((AppCompatSeekBar) findViewById(R.id.col_pic_dp)).setProgress(255);
                ((AppCompatSeekBar) findViewById(R.id.con_pic_dp)).setProgress(10);
                ((AppCompatSeekBar) findViewById(R.id.hue_pic_dp)).setProgress(180);
                imageView.setImageBitmap(ori);
            }
        });
        findViewById(R.id.done_tu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done pushes the tune with whatever values the sliders last set. Its preview
                // becomes ori, and the next tune starts from a fresh TUNE with neutral values.
                tune.enabled = true;
                if (findViewById(R.id.undo).getVisibility() == View.GONE) {
                    findViewById(R.id.undo).setVisibility(View.VISIBLE);
                }
                order.push(tune);
                tune = new TUNE();
                ori = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                picCurr.push(puthu());
                imageView.setImageBitmap(ori);
                setImgPrevNormal();
                state = NORMAL;
                otherAppbarsHide();
                filterStrip.setBitmap(ori);
            }
        });

        // The four tune panels are mutually exclusive: tapping a tab hides the other three and
        // toggles its own.
        findViewById(R.id.con_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findViewById(R.id.bri_pic_tune).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.bri_pic_tune).setVisibility(View.GONE);
                }
                if (findViewById(R.id.col_pic_tune).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.col_pic_tune).setVisibility(View.GONE);
                }
                if (findViewById(R.id.hue_pic_tune).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.hue_pic_tune).setVisibility(View.GONE);
                }
                if (findViewById(R.id.con_pic_tune).getVisibility() == View.GONE) {
                    findViewById(R.id.con_pic_tune).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.con_pic_tune).setVisibility(View.GONE);
                }
            }
        });
        findViewById(R.id.bri_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findViewById(R.id.con_pic_tune).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.con_pic_tune).setVisibility(View.GONE);
                }
                if (findViewById(R.id.col_pic_tune).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.col_pic_tune).setVisibility(View.GONE);
                }
                if (findViewById(R.id.hue_pic_tune).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.hue_pic_tune).setVisibility(View.GONE);
                }
                if (findViewById(R.id.bri_pic_tune).getVisibility() == View.GONE) {
                    findViewById(R.id.bri_pic_tune).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.bri_pic_tune).setVisibility(View.GONE);
                }
            }
        });
        findViewById(R.id.col_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findViewById(R.id.con_pic_tune).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.con_pic_tune).setVisibility(View.GONE);
                }
                if (findViewById(R.id.bri_pic_tune).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.bri_pic_tune).setVisibility(View.GONE);
                }
                if (findViewById(R.id.hue_pic_tune).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.hue_pic_tune).setVisibility(View.GONE);
                }
                if (findViewById(R.id.col_pic_tune).getVisibility() == View.GONE) {
                    findViewById(R.id.col_pic_tune).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.col_pic_tune).setVisibility(View.GONE);
                }
            }
        });
        findViewById(R.id.hue_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findViewById(R.id.con_pic_tune).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.con_pic_tune).setVisibility(View.GONE);
                }
                if (findViewById(R.id.bri_pic_tune).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.bri_pic_tune).setVisibility(View.GONE);
                }
                if (findViewById(R.id.col_pic_tune).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.col_pic_tune).setVisibility(View.GONE);
                }
                if (findViewById(R.id.hue_pic_tune).getVisibility() == View.GONE) {
                    findViewById(R.id.hue_pic_tune).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.hue_pic_tune).setVisibility(View.GONE);
                }
            }
        });


        ((AppCompatSeekBar) findViewById(R.id.con_pic_dp)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Contrast is progress / 10, so 10 gives 1.0, 5 gives 0.5 and 20 gives 2.0. The
                // label shows the raw progress, so 10 reads "10%".
                tune.con = progress / 10f;
                // Each slider previews the whole tune against ori, as the save replays it.
                imageView.setImageBitmap(tuned(ori, tune));
                ((TextView) findViewById(R.id.con_pic_txt)).setText((progress) + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        ((AppCompatSeekBar) findViewById(R.id.bri_pic_dp)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Brightness is progress - 230, so 230 is neutral. The label shows bri as a
                // truncated percentage of 255: progress 255 gives bri 25 and 25 / 255 * 100 = 9.8,
                // shown as "9%". Progress 0 gives bri -230, shown as "-90%".
                tune.bri = (progress - 230);
                imageView.setImageBitmap(tuned(ori, tune));
                int p = (int) ((tune.bri / 255f) * 100);
                ((TextView) findViewById(R.id.bri_pic_txt)).setText((p) + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        ((AppCompatSeekBar) findViewById(R.id.col_pic_dp)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Saturation is progress / 255, so 255 is 1.0, which is neutral, and 0 is 0.0.
                tune.sat = progress / 255f;
                imageView.setImageBitmap(tuned(ori, tune));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        ((AppCompatSeekBar) findViewById(R.id.hue_pic_dp)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Hue is progress - 180, so 180 is neutral and 90 gives -90; the label shows the
                // same value with a degree sign.
                tune.hue = progress - 180;
                imageView.setImageBitmap(tuned(ori, tune));
                ((TextView) findViewById(R.id.hue_pic_txt)).setText((progress - 180) + "°");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * src with the whole tune: contrast and brightness, saturation, then hue. The preview and the
     * save both take it, so they agree.
     */
    private static Bitmap tuned(Bitmap src, TUNE tune) {
        // The calls nest from the inside out, and each step takes the previous step's bitmap, so
        // changing the nesting would change both the preview and the saved result.
        return IU.changeBitmapHue(IU.changeBitmapSaturation(IU.changeBitmapContrastBrightness(src, tune.con, tune.bri), tune.sat), tune.hue);
    }

    /**
     * Square fit has three backgrounds, chosen by sqfit.mode: 0 is a solid colour from hexcode, 1
     * is a blur, and 2 is a gradient from graRot, clrSt and clrEnd. The scale and rotation sliders
     * render again with whichever mode is active.
     */
    private void dpAppBar() {
        findViewById(R.id.clear_dp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageView.setImageBitmap(ori);
                setImgPrevNormal();
                state = NORMAL;
                // Clear resets the record and moves the sliders to 100, 180 and 20, which give
                // scale 1.0, rotation 0 and blurst 5, the SQFIT defaults. IU.blurred is set to
                // null, the same as on every other way out of this mode.
                sqfit.restore();
                ((AppCompatSeekBar) findViewById(R.id.scale_seek_dp)).setProgress(100);
                ((AppCompatSeekBar) findViewById(R.id.rotate_seek_dp)).setProgress(180);
                ((AppCompatSeekBar) findViewById(R.id.blur_seek_dp)).setProgress(20);
                otherAppbarsHide();
                IU.blurred = null;
            }
        });
        findViewById(R.id.done_dp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On a Stack, add appends to the top just as push does, so this record lands above
                // the earlier edits like the others.
                sqfit.enabled = true;
                order.add(sqfit);
                sqfit = new SQFIT();
                if (findViewById(R.id.undo).getVisibility() == View.GONE) {
                    findViewById(R.id.undo).setVisibility(View.VISIBLE);
                }
                ori = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                picCurr.push(puthu());
                imageView.setImageBitmap(ori);
                setImgPrevNormal();
                state = NORMAL;
                otherAppbarsHide();
                IU.blurred = null;
                filterStrip.setBitmap(ori);
            }
        });
        findViewById(R.id.blur).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The blur button switches between the solid colour and the blur. From the
                // gradient, mode 2, it goes to blur because only mode 1 leads back to 0. Turning
                // blur on shows only the blur panel.
                if (sqfit.mode == 1) {
                    sqfit.mode = 0;
                    imageView.setImageBitmap(IU.sqFit(ori, sqfit.hexcode, sqfit.scale, sqfit.rotation));
                    ((ImageView) v).setImageResource(R.drawable.ic_blur_off_white_24dp);
                    findViewById(R.id.blur_dp).setVisibility(View.GONE);
                } else {
                    sqfit.mode = 1;
                    imageView.setImageBitmap(IU.sqFitBlur(context, ori, sqfit.scale, sqfit.rotation));
                    ((ImageView) v).setImageResource(R.drawable.ic_blur_on_white_24dp);
                    findViewById(R.id.blur_dp).setVisibility(View.VISIBLE);
                    findViewById(R.id.scale_dp).setVisibility(View.GONE);
                    findViewById(R.id.rotation_dp).setVisibility(View.GONE);
                }
            }
        });

        // The resize tab toggles the scale panel and hides the rotation and blur panels.
        findViewById(R.id.resize_dp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findViewById(R.id.scale_dp).getVisibility() == View.GONE) {
                    findViewById(R.id.scale_dp).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.scale_dp).setVisibility(View.GONE);
                }
                findViewById(R.id.rotation_dp).setVisibility(View.GONE);
                findViewById(R.id.blur_dp).setVisibility(View.GONE);
            }
        });

        // The rotate tab toggles the rotation panel and hides the other two.
        findViewById(R.id.rotate_dp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.scale_dp).setVisibility(View.GONE);
                findViewById(R.id.blur_dp).setVisibility(View.GONE);
                if (findViewById(R.id.rotation_dp).getVisibility() == View.GONE) {
                    findViewById(R.id.rotation_dp).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.rotation_dp).setVisibility(View.GONE);
                }
            }
        });

        findViewById(R.id.bgcolor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSqBgColor();
            }
        });

        findViewById(R.id.bggradient).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSqBgGradient();
            }
        });

        ((AppCompatSeekBar) findViewById(R.id.scale_seek_dp)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Progress 0 is skipped so the scale never becomes 0. For example, 150 gives a
                // scale of 1.5 and 100 gives 1.0.
                if (progress != 0) {
                    sqfit.scale = progress / 100f;
                    if (sqfit.mode == 0) {
                        imageView.setImageBitmap(IU.sqFit(ori, sqfit.hexcode, sqfit.scale, sqfit.rotation));
                    } else if (sqfit.mode == 1) {
                        imageView.setImageBitmap(IU.sqFitBlur(context, ori, sqfit.scale, sqfit.rotation));
                    } else {
                        imageView.setImageBitmap(IU.sqFitGradient(ori, sqfit.graRot, sqfit.clrSt, sqfit.clrEnd, sqfit.scale, sqfit.rotation));
                    }
                    ((TextView) findViewById(R.id.scale_dp_txt)).setText(progress + "%");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        ((AppCompatSeekBar) findViewById(R.id.rotate_seek_dp)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // The stored rotation has the opposite sign to the label. Progress 200 gives
                // rotation -20 while the label reads "20°", and progress 180 gives 0.
                sqfit.rotation = -(progress - 180);
                if (sqfit.mode == 0) {
                    imageView.setImageBitmap(IU.sqFit(ori, sqfit.hexcode, sqfit.scale, sqfit.rotation));
                } else if (sqfit.mode == 1) {
                    imageView.setImageBitmap(IU.sqFitBlur(context, ori, sqfit.scale, sqfit.rotation));
                } else {
                    imageView.setImageBitmap(IU.sqFitGradient(ori, sqfit.graRot, sqfit.clrSt, sqfit.clrEnd, sqfit.scale, sqfit.rotation));
                }
                ((TextView) findViewById(R.id.rotate_dp_txt)).setText((progress - 180) + "°");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        ((AppCompatSeekBar) findViewById(R.id.blur_seek_dp)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Blur strength is progress / 4, so 20 gives 5, the SQFIT default, and 100 gives
                // 25. IU.blurred is set from a copy of ori before sqFitBlur runs, and the save
                // replay uses the same sequence for mode 1.
                if (progress != 0) {
                    sqfit.blurst = (progress / 4f);
                    IU.blurred = BlurBuilder.blur(context, ori.copy(Bitmap.Config.ARGB_8888, true), sqfit.blurst);
                    imageView.setImageBitmap(IU.sqFitBlur(context, ori, sqfit.scale, sqfit.rotation));
                    ((TextView) findViewById(R.id.blur_dp_txt)).setText(progress + "%");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        ((TextView) findViewById(R.id.blur_dp_txt)).setText("20%");
    }

    /**
     * This is the shared reset to normal mode. It shows the three main bars and hides every mode
     * bar, pop-up menu and tune or square fit panel, so returning from any mode leaves only the
     * main bars.
     */
    private void otherAppbarsHide() {
        findViewById(R.id.topAppBar).setVisibility(View.VISIBLE);
        findViewById(R.id.topAppbarMorph).setVisibility(View.VISIBLE);
        findViewById(R.id.bottomAppBar).setVisibility(View.VISIBLE);
        findViewById(R.id.topAppBarDp).setVisibility(View.GONE);
        findViewById(R.id.bottomDpAppBar).setVisibility(View.GONE);
        findViewById(R.id.topAppBarFi).setVisibility(View.GONE);
        findViewById(R.id.bottomTuneAppBar).setVisibility(View.GONE);
        findViewById(R.id.topAppBarTu).setVisibility(View.GONE);
        findViewById(R.id.topAppBarPe).setVisibility(View.GONE);
        findViewById(R.id.topAppBarCFX).setVisibility(View.GONE);


        findViewById(R.id.scale_dp).setVisibility(View.GONE);
        findViewById(R.id.rotation_dp).setVisibility(View.GONE);
        findViewById(R.id.blur_dp).setVisibility(View.GONE);
        findViewById(R.id.flippy).setVisibility(View.GONE);
        findViewById(R.id.rotaty).setVisibility(View.GONE);
        findViewById(R.id.perspy).setVisibility(View.GONE);
        findViewById(R.id.bri_pic_tune).setVisibility(View.GONE);
        findViewById(R.id.con_pic_tune).setVisibility(View.GONE);
        findViewById(R.id.col_pic_tune).setVisibility(View.GONE);
        findViewById(R.id.hue_pic_tune).setVisibility(View.GONE);
    }


    /**
     * The preview fills the space between the square fit bars with a 20 dp margin. Start and end
     * margins are set as well on API 17 and later, where the layout may be right-to-left.
     */
    private void setImgPrevSqfit() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, R.id.topAppBarDp);
        params.setMargins(S.dpToPx(20), S.dpToPx(20), S.dpToPx(20), S.dpToPx(20));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            params.setMarginEnd(S.dpToPx(20));
            params.setMarginStart(S.dpToPx(20));
        }
        params.addRule(RelativeLayout.ABOVE, R.id.bottomDpAppBar);
        imageView.setLayoutParams(params);
    }

    private void setImgPrevTune() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, R.id.topAppBarTu);
        params.setMargins(S.dpToPx(20), S.dpToPx(20), S.dpToPx(20), S.dpToPx(20));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            params.setMarginEnd(S.dpToPx(20));
            params.setMarginStart(S.dpToPx(20));
        }
        params.addRule(RelativeLayout.ABOVE, R.id.bottomTuneAppBar);
        imageView.setLayoutParams(params);
    }

    /**
     * The strip is added 100 dp tall along the bottom. The image is placed above it by its id,
     * filter_strip, which was set in onCreate; without that id the ABOVE rule would have no
     * anchor.
     */
    private void setImgPrevFilters() {
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, S.dpToPx(100));
        params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ((RelativeLayout) findViewById(R.id.rootView)).addView(filterStrip, params1);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, R.id.topAppBarFi);
        params.setMargins(S.dpToPx(20), S.dpToPx(20), S.dpToPx(20), S.dpToPx(20));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            params.setMarginEnd(S.dpToPx(20));
            params.setMarginStart(S.dpToPx(20));
        }
        params.addRule(RelativeLayout.ABOVE, R.id.filter_strip);
        imageView.setLayoutParams(params);
    }

    /**
     * The normal layout sits below the morph bar, above the bottom bar, and to the left of the
     * vertical perspective slider. On API 17 and later it also sits at the start side of that
     * slider.
     */
    private void setImgPrevNormal() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, R.id.morphing);
        params.addRule(RelativeLayout.LEFT_OF, R.id.persp_vert_seek);
        params.setMargins(S.dpToPx(20), S.dpToPx(20), S.dpToPx(20), S.dpToPx(20));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            params.setMarginEnd(S.dpToPx(20));
            params.setMarginStart(S.dpToPx(20));
            params.addRule(RelativeLayout.START_OF, R.id.persp_vert_seek);
        }
        params.addRule(RelativeLayout.ABOVE, R.id.bottomAppBar);
        imageView.setLayoutParams(params);
    }

    /**
     * This hides both perspective sliders and the perspective bar and shows the main top and
     * bottom bars.
     */
    private void setNormalPersp() {
        findViewById(R.id.persp_vert_seek).setVisibility(View.GONE);
        findViewById(R.id.persp_hori_seek).setVisibility(View.GONE);
        findViewById(R.id.topAppBarPe).setVisibility(View.GONE);
        findViewById(R.id.topAppBar).setVisibility(View.VISIBLE);
        findViewById(R.id.bottomAppBar).setVisibility(View.VISIBLE);
    }

    /**
     * This shows the perspective bar in place of the main bars; the callers choose which sliders
     * are visible.
     */
    private void setPersp() {
        findViewById(R.id.topAppBarPe).setVisibility(View.VISIBLE);
        findViewById(R.id.bottomAppBar).setVisibility(View.GONE);
        findViewById(R.id.topAppBar).setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open flip menu. Otherwise it cancels the current mode without
        // committing it. In normal mode it asks whether to discard changes. Each cancel branch
        // sets state to NORMAL, so only one branch runs before the bars and layout are restored
        // below.
        if (findViewById(R.id.flippy).getVisibility() == View.VISIBLE) {
            findViewById(R.id.flippy).setVisibility(View.GONE);
        } else if (state != NORMAL) {
            if (state == SQFIT) {
                // Cancelling square fit shows ori and clears the record and the blur cache.
                // Setting the sliders back moves the slider labels to their defaults.
                imageView.setImageBitmap(ori);
                state = NORMAL;
                sqfit.restore();
                ((AppCompatSeekBar) findViewById(R.id.scale_seek_dp)).setProgress(100);
                ((AppCompatSeekBar) findViewById(R.id.rotate_seek_dp)).setProgress(180);
                ((AppCompatSeekBar) findViewById(R.id.blur_seek_dp)).setProgress(20);
                otherAppbarsHide();
                IU.blurred = null;
            }
            if (state == FILTERS) {
                // Cancelling filters removes the strip, as the clear and done buttons do.
                imageView.setImageBitmap(ori);
                state = NORMAL;
                otherAppbarsHide();
                ((RelativeLayout) findViewById(R.id.rootView)).removeView(filterStrip);
            }
            if (state == TUNE) {
                imageView.setImageBitmap(ori);
                state = NORMAL;
                tune.restore();
                ((AppCompatSeekBar) findViewById(R.id.bri_pic_dp)).setProgress(230);
                ((AppCompatSeekBar) findViewById(R.id.col_pic_dp)).setProgress(255);
                ((AppCompatSeekBar) findViewById(R.id.con_pic_dp)).setProgress(10);
                ((AppCompatSeekBar) findViewById(R.id.hue_pic_dp)).setProgress(180);
                otherAppbarsHide();
            }
            if (state == PERSPECTIVE) {
                // Cancelling perspective uses restore, which sets mode to -1 and both factors to
                // 0.
                imageView.setImageBitmap(ori);
                state = NORMAL;
                perspective.restore();
                setNormalPersp();
            }
            // Leaving colour FX by back restores the main bars. Nothing from colour FX is pushed
            // onto the history.
            if (state == COLORFX) {
                colorFXGo();
            }
            findViewById(R.id.topAppBar).setVisibility(View.VISIBLE);
            findViewById(R.id.bottomAppBar).setVisibility(View.VISIBLE);
            state = NORMAL;
            setImgPrevNormal();
        } else {
            finishDiag();
        }
    }

    /**
     * This renders the solid-colour square fit from the current hexcode, scale and rotation; the
     * defaults are black, 1.0 and 0.
     */
    private void setSqImg() {
        imageView.setImageBitmap(IU.sqFit(ori, sqfit.hexcode, sqfit.scale, sqfit.rotation));
    }


    /**
     * Picking a colour switches square fit to solid-colour mode and stores both the int and the
     * hex form; only hexcode is passed on for rendering. The blur icon is set to off to match the
     * mode.
     */
    private void setSqBgColor() {
        findViewById(R.id.blur_dp).setVisibility(View.GONE);
        ColorPickerDialog colorPickerDialog = ColorPickerDialog.createColorPickerDialog(this);
        colorPickerDialog.setOnColorPickedListener(new ColorPickerDialog.OnColorPickedListener() {
            @Override
            public void onColorPicked(int color, String hexCode) {
                ((ImageView) findViewById(R.id.blur)).setImageResource(R.drawable.ic_blur_off_white_24dp);
                sqfit.mode = 0;
                sqfit.color = color;
                sqfit.hexcode = hexCode;
                IU.blurred = null;
                imageView.setImageBitmap(IU.sqFit(ori, sqfit.hexcode, sqfit.scale, sqfit.rotation));
            }
        });
        colorPickerDialog.hideOpacityBar();
        colorPickerDialog.setInitialColor(Color.parseColor("#000000"));
        colorPickerDialog.setLastColor("#000000");
        colorPickerDialog.show();
    }

    /**
     * Colours and the gradient angle picked inside this dialog are written into sqfit at once, so
     * they stay there whichever button closes it. Select then switches to mode 2 and renders the
     * gradient background.
     */
    private void setSqBgGradient() {
        findViewById(R.id.blur_dp).setVisibility(View.GONE);
        View grad = View.inflate(context, R.layout.dialog_gradient_setter, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(grad).setTitle("Gradient Picker").setPositiveButton("Select", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((ImageView) findViewById(R.id.blur)).setImageResource(R.drawable.ic_blur_off_white_24dp);
                sqfit.mode = 2;
                IU.blurred = null;
                imageView.setImageBitmap(IU.sqFitGradient(ori, sqfit.graRot, sqfit.clrSt, sqfit.clrEnd, sqfit.scale, sqfit.rotation));
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
        final ImageView start = grad.findViewById(R.id.start);
        final ImageView end = grad.findViewById(R.id.end);
        final ImageView gradient = grad.findViewById(R.id.gradient);
        ImageView rotccw = grad.findViewById(R.id.rotccw);
        // The small preview starts at angle 0, white to black, which are the SQFIT defaults.
        gradient.setImageBitmap(IU.getGradient(0, Color.WHITE, Color.BLACK));

        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorPickerDialog colorPickerDialog = ColorPickerDialog.createColorPickerDialog(context);
                colorPickerDialog.setOnColorPickedListener(new ColorPickerDialog.OnColorPickedListener() {
                    @Override
                    public void onColorPicked(int color, String hexCode) {
                        // The start colour is stored in sqfit, and the swatch and the gradient
                        // preview are drawn again with it.
                        sqfit.clrSt = color;
                        start.setBackgroundColor(color);
                        gradient.setImageBitmap(IU.getGradient(sqfit.graRot, sqfit.clrSt, sqfit.clrEnd));
                    }
                });
                colorPickerDialog.hideOpacityBar();
                colorPickerDialog.setInitialColor(Color.parseColor("#ffffff"));
                colorPickerDialog.setLastColor("#ffffff");
                colorPickerDialog.show();
            }
        });
        end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorPickerDialog colorPickerDialog = ColorPickerDialog.createColorPickerDialog(context);
                colorPickerDialog.setOnColorPickedListener(new ColorPickerDialog.OnColorPickedListener() {
                    @Override
                    public void onColorPicked(int color, String hexCode) {
                        sqfit.clrEnd = color;
                        end.setBackgroundColor(color);
                        gradient.setImageBitmap(IU.getGradient(sqfit.graRot, sqfit.clrSt, sqfit.clrEnd));
                    }
                });
                colorPickerDialog.hideOpacityBar();
                colorPickerDialog.setInitialColor(Color.parseColor("#000000"));
                colorPickerDialog.setLastColor("#000000");
                colorPickerDialog.show();
            }
        });
        rotccw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap steps the angle 0 → -90 → -180 → -270 → 0. Only those four values are
                // ever assigned here or by restore, so the cycle is closed.
                if (sqfit.graRot == 0) {
                    sqfit.graRot = -90;
                } else {
                    if (sqfit.graRot == -90) {
                        sqfit.graRot = -180;
                    } else {
                        if (sqfit.graRot == -180) {
                            sqfit.graRot = -270;
                        } else {
                            if (sqfit.graRot == -270) {
                                sqfit.graRot = 0;
                            }
                        }
                    }
                }
                gradient.setImageBitmap(IU.getGradient(sqfit.graRot, sqfit.clrSt, sqfit.clrEnd));
            }
        });
    }

    /**
     * Yes finishes the activity without saving; No only closes the dialog.
     */
    private void finishDiag() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("Discard changes").setMessage("Are you sure you want to discard changes and exit?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * This dialog collects a file name, a folder and a format with JPEG quality. Its Save button
     * then starts a background task that rebuilds the image from the source file and the history.
     */
    private void saveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View diag = View.inflate(this, R.layout.dialog_pugai_padam_thogu_save, null);
        final int[] type = new int[1];
        final TextView dire = diag.findViewById(R.id.fdir);
        File pics = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);

        // A stored folder is used only when it differs from that fixed string, is non-empty and is
        // an existing directory; otherwise the Pictures folder under external storage is used.
        String prev = P.getString(context, "saveDir");
        if (!prev.equals("gaali aana bottle uh") && !TextUtils.isEmpty(prev)) {
            pics = new File(prev);
            if (!pics.isDirectory()) {
                pics = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
            }
        }
        dire.setText(pics.getAbsolutePath());
        AppCompatSpinner spinner = diag.findViewById(R.id.ftype);
        final AppCompatSeekBar qual = diag.findViewById(R.id.quality);
        // pics is reassigned above, so a final copy is needed for the anonymous listener to
        // capture it.
        final File finalPics = pics;
        diag.findViewById(R.id.fchangedir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileListerDialog dialog = FileListerDialog.createFileListerDialog(context);
                dialog.setDefaultDir(finalPics);
                dialog.setFileFilter(FileListerDialog.FILE_FILTER.DIRECTORY_ONLY);
                dialog.setOnFileSelectedListener(new OnFileSelectedListener() {
                    @Override
                    public void onFileSelected(File file, String s) {
                        // The chosen folder is shown and stored under "saveDir", so the next save
                        // dialog opens there.
                        dire.setText(s);
                        P.save(context, "saveDir", s);
                    }
                });
                dialog.show();
            }
        });

        qual.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                ((TextView) diag.findViewById(R.id.perc)).setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The listener is attached first, so the quality label follows this default of 80.
        qual.setProgress(80);

        // Position 0 is PNG and 1 is JPG. type is a one-element array so the spinner listener and
        // the save task can share a value that a final reference cannot change.
        spinner.setAdapter(new ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, new String[]{"PNG, (High quality image and huge in size)", "JPG, (Good Quality and small in size)"}));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                type[0] = position;
                if (position == 0) {
                    qual.setVisibility(View.GONE);
                    diag.findViewById(R.id.perc).setVisibility(View.GONE);
                } else {
                    qual.setVisibility(View.VISIBLE);
                    diag.findViewById(R.id.perc).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Selecting JPG once the listener is set makes type[0] 1 (JPEG) as shown, with the
        // quality slider.
        spinner.setSelection(1, true);
        // These button listeners are left empty. The real Save handler is set on the button after
        // show(), which keeps the dialog open when the name is missing or the file already exists.
        builder.setView(diag).setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }


        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).setTitle("Save the photo");
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText et = diag.findViewById(R.id.fname);
                // An empty name only shows a message, and the dialog stays open.
                if (TextUtils.isEmpty(et.getText().toString())) {
                    M.T(context, "Please enter a name for the file");
                } else {
                    String fname = et.getText().toString();
                    String dir = dire.getText().toString();
                    // The background task fills bos, and onPostExecute on the UI thread writes its
                    // bytes to the file.
                    final ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    if (type[0] == 0) {
                        fname += ".png";
                    } else {
                        fname += ".jpg";
                    }
                    final File file = new File(dir, fname);
                    // An existing file needs confirmation. Answering No keeps the save dialog open
                    // so another name can be typed.
                    if (file.exists()) {
                        AlertDialog.Builder ex = new AlertDialog.Builder(context).setTitle("File already exists").setMessage("Are you sure you want to replace this file ?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                // This task is the same as the one in the no-conflict branch
                                // below; any change to the replay has to be made in both.
                                new AsyncTask<Void, Void, Void>() {
                                    private int quality;
                                    private AlertDialog save;

                                    @Override
                                    protected void onPreExecute() {
                                        super.onPreExecute();
                                        // The quality is read from the slider on the UI thread
                                        // before the background work starts.
                                        quality = qual.getProgress();
                                        // The progress dialog cannot be cancelled; onPostExecute
                                        // dismisses it whether the write succeeds or fails.
                                        save = new AlertDialog.Builder(context).setCancelable(false).setView(R.layout.dialog_save_progress).show();
                                    }

                                    @Override
                                    protected Void doInBackground(Void... params) {
                                        // The field is written as PugaiPadamThogu.this.file
                                        // because the handler's local final File file, the output
                                        // path, hides it here.
                                        Bitmap photo = BitmapFactory.decodeFile(PugaiPadamThogu.this.file);
                                        // Replays every committed edit on a fresh full-resolution
                                        // decode of the source file, not on the scaled preview.
                                        // Walking the stack from its bottom applies the edits
                                        // oldest-first, in the order they were committed, and
                                        // keeps the history for undo and a later save. DUMMY
                                        // matches none of the instanceof checks and is skipped.
                                        for (Object type : order) {
                                            M.L("From PugaiPadamThogu editsave_type", type instanceof SQFIT, type instanceof FILTER, type instanceof FLIP, type instanceof ROTATE, type instanceof PERSPECTIVE);
                                            M.L("From PugaiPadamThogu editsave", type.toString());
                                            if (type instanceof FILTER) {
                                                FILTER filter = (FILTER) type;
                                                if (filter.enabled) {
                                                    switch (filter.which) {
                                                        case 1:
                                                            photo = IU.getGreyScale(photo);
                                                            break;
                                                        case 2:
                                                            photo = IU.getInvert(photo);
                                                            break;
                                                        case 3:
                                                            photo = IU.getSepiaToningEffect(photo, 60f, 30f, 15f);
                                                            break;
                                                        case 4:
                                                            photo = IU.getSepiaToningEffect(photo, 60f, 15f, 15f);
                                                            break;
                                                        case 5:
                                                            photo = IU.getSepiaToningEffect(photo, 15f, 60f, 15f);
                                                            break;
                                                        case 6:
                                                            photo = IU.getSepiaToningEffect(photo, 15f, 15f, 60f);
                                                            break;
                                                    }
                                                }
                                            }
                                            // A square fit record is used only when enabled. Mode
                                            // 1 sets IU.blurred from the full-size photo before
                                            // sqFitBlur, in the same sequence as the blur slider
                                            // preview.
                                            if (type instanceof SQFIT) {
                                                SQFIT sqfit = (SQFIT) type;
                                                if (sqfit.enabled) {
                                                    if (sqfit.mode == 1) {
                                                        IU.blurred = BlurBuilder.blur(context, photo.copy(Bitmap.Config.ARGB_8888, true), sqfit.blurst);
                                                        photo = IU.sqFitBlur(context, photo, sqfit.scale, sqfit.rotation);
                                                    } else if (sqfit.mode == 0) {
                                                        photo = IU.sqFit(photo, sqfit.hexcode, sqfit.scale, sqfit.rotation);
                                                    } else {
                                                        photo = IU.sqFitGradient(photo, sqfit.graRot, sqfit.clrSt, sqfit.clrEnd, sqfit.scale, sqfit.rotation);
                                                    }
                                                }
                                            }
                                            // A flip record has exactly one flag set, so one
                                            // flipImage call runs per record.
                                            if (type instanceof FLIP) {
                                                FLIP flip = (FLIP) type;
                                                if (flip.flip_h) {
                                                    photo = IU.flipImage(photo, 2);
                                                }
                                                if (flip.flip_v) {
                                                    photo = IU.flipImage(photo, 1);
                                                }
                                            }
                                            if (type instanceof TUNE) {
                                                TUNE tune = (TUNE) type;
                                                // The adjustments are applied in the
                                                // preview's fixed order.
                                                if (tune.enabled) {
                                                    photo = tuned(photo, tune);
                                                }
                                            }
                                            // ROTATE has no enabled flag, so every rotate record
                                            // in the history is applied.
                                            if (type instanceof ROTATE) {
                                                ROTATE rotate = (ROTATE) type;
                                                photo = IU.rotateImage(photo, rotate.rot);
                                            }
                                            // Perspective records are applied whatever their mode,
                                            // using the factors saved at commit.
                                            if (type instanceof PERSPECTIVE) {
                                                PERSPECTIVE perspective = (PERSPECTIVE) type;
                                                photo = IU.perspective(photo, perspective.mode, perspective.factX, perspective.factY);
                                            }
                                            // Colour FX records are the cloned String pairs: the
                                            // picked hex, then the replacement hex.
                                            if (type instanceof String[]) {
                                                photo = IU.colorReplace(photo, ((String[]) type)[0], ((String[]) type)[1]);
                                            }
                                        }
                                        // Once the loop has ended, type again names the int[] from
                                        // the spinner, not the loop variable.
                                        if (type[0] == 0) {
                                            photo.compress(Bitmap.CompressFormat.PNG, 100, bos);
                                        } else {
                                            photo.compress(Bitmap.CompressFormat.JPEG, quality, bos);
                                        }
                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Void aVoid) {
                                        // The bytes are written on the UI thread after encoding.
                                        // The save dialog is dismissed and the activity finished
                                        // only when the write succeeds. On IOException the user
                                        // stays in the editor with the history kept.
                                        try {
                                            // The commons-io writer creates missing parent
                                            // folders. After a successful write the blur cache is
                                            // cleared, the user is told the path, and the
                                            // notification is posted before both dialogs close and
                                            // the activity finishes.
                                            FileUtils.writeByteArrayToFile(file, bos.toByteArray());
                                            IU.blurred = null;
                                            M.T(context, "Photo saved at\n" + file.getAbsolutePath(), Toast.LENGTH_LONG);
                                            notifySave(file);
                                            dialog.dismiss();
                                            finish();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            M.T(context, "Save failed");
                                        }
                                        save.dismiss();
                                    }
                                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                M.T(context, "Please specify another file name");
                            }
                        }).setCancelable(false);
                        ex.show();
                    } else {
                        // No file has that name, so the task starts without asking.
                        new AsyncTask<Void, Void, Void>() {
                            private int quality;
                            private AlertDialog save;

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                quality = qual.getProgress();
                                save = new AlertDialog.Builder(context).setCancelable(false).setView(R.layout.dialog_save_progress).show();
                            }

                            @Override
                            protected Void doInBackground(Void... params) {
                                // The same shadowing applies: the qualified field is the source
                                // path, and the local file is the output.
                                Bitmap photo = BitmapFactory.decodeFile(PugaiPadamThogu.this.file);
                                // Same replay as the overwrite path: oldest edit first, on the
                                // full-size source, with order kept.
                                for (Object type : order) {
                                    M.L("From PugaiPadamThogu editsave_type", type instanceof SQFIT, type instanceof FILTER, type instanceof FLIP, type instanceof ROTATE, type instanceof PERSPECTIVE);
                                    M.L("From PugaiPadamThogu editsave", type.toString());
                                    if (type instanceof FILTER) {
                                        FILTER filter = (FILTER) type;
                                        if (filter.enabled) {
                                            switch (filter.which) {
                                                case 1:
                                                    photo = IU.getGreyScale(photo);
                                                    break;
                                                case 2:
                                                    photo = IU.getInvert(photo);
                                                    break;
                                                case 3:
                                                    photo = IU.getSepiaToningEffect(photo, 60f, 30f, 15f);
                                                    break;
                                                case 4:
                                                    photo = IU.getSepiaToningEffect(photo, 60f, 15f, 15f);
                                                    break;
                                                case 5:
                                                    photo = IU.getSepiaToningEffect(photo, 15f, 60f, 15f);
                                                    break;
                                                case 6:
                                                    photo = IU.getSepiaToningEffect(photo, 15f, 15f, 60f);
                                                    break;
                                            }
                                        }
                                    }
                                    if (type instanceof SQFIT) {
                                        SQFIT sqfit = (SQFIT) type;
                                        if (sqfit.enabled) {
                                            if (sqfit.mode == 1) {
                                                IU.blurred = BlurBuilder.blur(context, photo.copy(Bitmap.Config.ARGB_8888, true), sqfit.blurst);
                                                photo = IU.sqFitBlur(context, photo, sqfit.scale, sqfit.rotation);
                                            } else if (sqfit.mode == 0) {
                                                photo = IU.sqFit(photo, sqfit.hexcode, sqfit.scale, sqfit.rotation);
                                            } else {
                                                photo = IU.sqFitGradient(photo, sqfit.graRot, sqfit.clrSt, sqfit.clrEnd, sqfit.scale, sqfit.rotation);
                                            }
                                        }
                                    }
                                    if (type instanceof FLIP) {
                                        FLIP flip = (FLIP) type;
                                        if (flip.flip_h) {
                                            photo = IU.flipImage(photo, 2);
                                        }
                                        if (flip.flip_v) {
                                            photo = IU.flipImage(photo, 1);
                                        }
                                    }
                                    if (type instanceof TUNE) {
                                        TUNE tune = (TUNE) type;
                                        if (tune.enabled) {
                                            photo = tuned(photo, tune);
                                        }
                                    }
                                    if (type instanceof ROTATE) {
                                        ROTATE rotate = (ROTATE) type;
                                        photo = IU.rotateImage(photo, rotate.rot);
                                    }
                                    if (type instanceof PERSPECTIVE) {
                                        PERSPECTIVE perspective = (PERSPECTIVE) type;
                                        photo = IU.perspective(photo, perspective.mode, perspective.factX, perspective.factY);
                                    }
                                    if (type instanceof String[]) {
                                        photo = IU.colorReplace(photo, ((String[]) type)[0], ((String[]) type)[1]);
                                    }
                                }
                                // type[0] is the format chosen in the spinner: 0 gives PNG at 100,
                                // otherwise JPEG at quality.
                                if (type[0] == 0) {
                                    photo.compress(Bitmap.CompressFormat.PNG, 100, bos);
                                } else {
                                    photo.compress(Bitmap.CompressFormat.JPEG, quality, bos);
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                try {
                                    FileUtils.writeByteArrayToFile(file, bos.toByteArray());
                                    IU.blurred = null;
                                    M.T(context, "Photo saved at\n" + file.getAbsolutePath(), Toast.LENGTH_LONG);
                                    notifySave(file);
                                    dialog.dismiss();
                                    finish();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    M.T(context, "Save failed");
                                }
                                save.dismiss();
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        });
    }

    /**
     * The file is scanned so the media store picks it up. The notification reuses id 7 and request
     * code 7 with FLAG_UPDATE_CURRENT, so each save replaces the previous notification and updates
     * its intent. The intent opens PugaiPadamPaarvai with a one-item list holding the saved path.
     */
    private void notifySave(File saved) {
        MediaScannerConnection.scanFile(this, new String[]{saved.getAbsolutePath()}, new String[]{"image/*"}, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String s, Uri uri) {
                M.L("From PugaiPadamThogu Edited Pic", uri);
            }
        });
        Intent i = new Intent(this, PugaiPadamPaarvai.class).putStringArrayListExtra("passkitta", new ArrayList<>(Collections.singletonList(saved.getAbsolutePath())));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_save_white_24dp).setContentTitle("Photo saved").setContentText("Saved at" + saved.getAbsolutePath()).setLargeIcon(BitmapFactory.decodeFile(saved.getAbsolutePath())).setAutoCancel(true).setContentIntent(PendingIntent.getActivity(this, 7, i, PendingIntent.FLAG_UPDATE_CURRENT));
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.notify(7, builder.build());
    }

    /**
     * The copy a new edit pushes onto picCurr. A new edit also drops the undone ones, so redo
     * cannot bring back a stale edit.
     */
    private Bitmap puthu() {
        undo.clear();
        picUndo.clear();
        findViewById(R.id.redo).setVisibility(View.GONE);
        // The copy is a separate bitmap from ori, so the picCurr entry is distinct from the bitmap
        // the view is showing.
        return ori.copy(ori.getConfig(), true);
    }

    /**
     * For example, with order [DUMMY, F] and picCurr [b0, b1], undo pops F and b1, sets ori to b0
     * and pushes F and b1 onto the redo stacks. DUMMY is then on top, so the undo button hides.
     * Redo reverses those steps.
     */
    private void undo() {
        if (findViewById(R.id.redo).getVisibility() == View.GONE) {
            findViewById(R.id.redo).setVisibility(View.VISIBLE);
        }
        M.L("From PugaiPadamThogu editundobefore", undo.size(), order.size(), picCurr.size(), picUndo.size());
        // order always holds at least the DUMMY, because undo never pops it.
        if (!order.isEmpty()) {
            if (!(order.peek() instanceof DUMMY)) {
                Object item = order.pop();
                Bitmap bitmap = picCurr.pop();
                // ori, the view and the filter strip all take picCurr.peek(), the state before
                // the undone edit, so the next edit starts from what is shown.
                ori = picCurr.peek();
                filterStrip.setBitmap(picCurr.peek());
                imageView.setImageBitmap(picCurr.peek());
                undo.push(item);
                picUndo.push(bitmap);
                M.L("From PugaiPadamThogu editundoif", item);
            } else {
                // With DUMMY on top, nothing is popped; the starting copy is shown again as ori.
                M.L("From PugaiPadamThogu editundoelse", "else kulla");
                ori = picCurr.peek();
                imageView.setImageBitmap(picCurr.peek());
            }
        }
        M.L("From PugaiPadamThogu editundoafter", undo.size(), order.size(), picCurr.size(), picUndo.size());
        // Once the history is back to its base, ori is the starting copy and undo is hidden until
        // the next commit or redo.
        if (order.peek() instanceof DUMMY) {
            ori = picCurr.peek();
            findViewById(R.id.undo).setVisibility(View.GONE);
        }
    }

    private void redo() {
        M.L("From PugaiPadamThogu editredobefore", undo.size(), order.size(), picCurr.size(), picUndo.size());
        // Redo restores the record and the very bitmap that undo stored; ori, the strip, the view
        // and picCurr all get that same object.
        if (!undo.isEmpty()) {
            Object item = undo.pop();
            M.L("From PugaiPadamThogu editredoin", item);
            order.push(item);
            Bitmap bitmap = picUndo.pop();
            ori = bitmap;
            filterStrip.setBitmap(ori);
            imageView.setImageBitmap(bitmap);
            picCurr.push(bitmap);
        }
        M.L("From PugaiPadamThogu editredoafter", undo.size(), order.size(), picCurr.size(), picUndo.size());
        // Redo hides once nothing is left to redo; a new commit also hides it through puthu().
        if (undo.isEmpty()) {
            findViewById(R.id.redo).setVisibility(View.GONE);
        }
        // If the top of order is a real edit after redo, undo is shown so it can be reversed.
        if (!(order.peek() instanceof DUMMY)) {
            if (findViewById(R.id.undo).getVisibility() == View.GONE) {
                findViewById(R.id.undo).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Colour FX shows the eye dropper instead of imageView. A picked colour and a replacement
     * preview colorReplace on ori inside the dropper; done commits it.
     */
    private void colorFX() {
        // The eye dropper gets ori and takes the place of imageView. The main bars and the
        // perspective controls are hidden while the colour FX bar is shown.
        state = COLORFX;
        final EyeDropperTool eyeDropperTool = findViewById(R.id.eyedropper);
        eyeDropperTool.setBitmap(ori);
        findViewById(R.id.eyetools).setVisibility(View.VISIBLE);
        findViewById(R.id.topAppBarCFX).setVisibility(View.VISIBLE);
        findViewById(R.id.topAppbarMorph).setVisibility(View.GONE);
        findViewById(R.id.topAppBar).setVisibility(View.GONE);
        findViewById(R.id.topAppBarPe).setVisibility(View.GONE);
        findViewById(R.id.persp_hori_seek).setVisibility(View.GONE);
        findViewById(R.id.persp_vert_seek).setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
        findViewById(R.id.bottomAppBar).setVisibility(View.GONE);
        eyeDropperTool.setEyeDropperListener(new EyeDropperListener() {
            @Override
            public void onEyeDropperToolPositionChange(int color, String hexCode) {
                // Moving the dropper only updates the swatch; nothing is recorded until a colour
                // is picked.
                findViewById(R.id.eyepicked).setBackgroundColor(color);
            }

            @Override
            public void onColorPicked(int color, String hexCode) {
                // A pick stores the source hex and opens a picker for the replacement. Choosing
                // that stores the target hex and shows colorReplace on ori in the dropper, while
                // ori itself is unchanged.
                colors[0] = hexCode;
                findViewById(R.id.eyepicked).setBackgroundColor(color);
                ColorPickerDialog colorPickerDialog = ColorPickerDialog.createColorPickerDialog(context, ColorPickerDialog.LIGHT_THEME);
                colorPickerDialog.setInitialColor("#000000");
                colorPickerDialog.setLastColor("#000000");
                colorPickerDialog.hideOpacityBar();
                colorPickerDialog.setOnColorPickedListener(new ColorPickerDialog.OnColorPickedListener() {
                    @Override
                    public void onColorPicked(int toColor, String toHexCode) {
                        colors[1] = toHexCode;
                        findViewById(R.id.eyepickedto).setBackgroundColor(toColor);
                        eyeDropperTool.setBitmap(IU.colorReplace(ori, colors[0], colors[1]));
                    }
                });
                colorPickerDialog.show();
            }
        });

        findViewById(R.id.clear_color_fx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorFXGo();
            }
        });

        findViewById(R.id.done_color_fx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A chosen replacement is committed as one history entry, the pair of colours.
                if (colors[0] != null && colors[1] != null) {
                    if (findViewById(R.id.undo).getVisibility() == View.GONE) {
                        findViewById(R.id.undo).setVisibility(View.VISIBLE);
                    }
                    // The pair is pushed as a copy. ori becomes the replaced bitmap, and puthu
                    // pushes its copy and clears redo.
                    order.push(colors.clone());
                    ori = IU.colorReplace(ori, colors[0], colors[1]);
                    picCurr.push(puthu());
                    imageView.setImageBitmap(ori);
                    filterStrip.setBitmap(ori);
                }
                // The tool closes whether or not both colours were chosen; with either one
                // missing, nothing is recorded.
                colorFXGo();
            }
        });
    }

    private void pick(){

    }

    /**
     * Listeners and the chosen colours are cleared here; colorFX() registers the listeners again
     * on each entry.
     */
    private void colorFXGo(){
        // Setting state back to NORMAL means a later back press asks about discarding instead of
        // trying to leave colour FX.
        state = NORMAL;
        colors = new String[2];
        findViewById(R.id.clear_color_fx).setOnClickListener(null);
        findViewById(R.id.done_color_fx).setOnClickListener(null);
        findViewById(R.id.eyetools).setVisibility(View.GONE);
        findViewById(R.id.topAppBarCFX).setVisibility(View.GONE);
        findViewById(R.id.topAppBar).setVisibility(View.VISIBLE);
        findViewById(R.id.topAppbarMorph).setVisibility(View.VISIBLE);
        imageView.setVisibility(View.VISIBLE);
        findViewById(R.id.bottomAppBar).setVisibility(View.VISIBLE);
    }

    /**
     * The tune defaults of con 1.0, bri 0, sat 1.0 and hue 0 are the values the sliders give at
     * 10, 230, 255 and 180. The save applies a TUNE only when enabled is true, which happens on
     * done.
     */
    private class TUNE {
        public boolean enabled = false;
        float con = 1.0f;
        int bri = 0;
        float sat = 1.0f;
        public float hue;

        @Override
        public String toString() {
            return "Enabled : " + enabled + "\nContrast : " + con + "\tBrightness : " + bri + "\tSaturation : " + sat + "\nHue : " + hue;
        }

        public void restore() {
            enabled = false;
            con = 1.0f;
            bri = 0;
            sat = 1.0f;
            hue = 0f;
        }
    }

    /**
     * mode stays -1 until one of the perspective buttons sets 0, 1 or 2; restore sets it back to
     * -1.
     */
    private class PERSPECTIVE {
        int mode = -1;
        float factX = 0;
        float factY = 0;

        public void restore() {
            mode = -1;
            factX = 0;
            factY = 0;
        }

        @Override
        public String toString() {
            return "Mode : " + mode + "\tFactorX : " + factX + "\tFactorY : " + factY;
        }
    }

    /**
     * rot holds the IU.ROTATE_* constant used for the preview, so the save can repeat the same
     * call.
     */
    private class ROTATE {
        int rot;

        @Override
        public String toString() {
            return "Direction : " + rot;
        }
    }

    /**
     * Each record starts with both flags false and has exactly one toggled, matching the button
     * that committed it.
     */
    private class FLIP {
        boolean flip_h = false;
        boolean flip_v = false;

        @Override
        public String toString() {
            return "Vertical : " + flip_v + "\tHorizontal : " + flip_h;
        }
    }

    /**
     * This is only the base marker at the bottom of order. Undo stops at it, and the save replay
     * matches none of its type checks.
     */
    private class DUMMY {
        @Override
        public String toString() {
            return "Original Image";
        }
    }

    /**
     * which is the index from the filter strip, from 0 to 6 as handled by the preview switch;
     * title is only kept for toString.
     */
    private class FILTER {
        boolean enabled = false;
        int which = 0;
        String title;

        @Override
        public String toString() {
            return "Enabled : " + enabled + "\tWhich : " + which + "\tTitle : " + title;
        }
    }

    /**
     * One record holds the settings for all three backgrounds, and mode picks which ones the
     * renderer and the save use. color is kept alongside hexcode, but rendering passes hexcode.
     */
    private class SQFIT {
        String hexcode = "#000000";
        boolean enabled = false;
        float scale = 1f;
        float rotation = 0f;
        int color = Color.parseColor("#000000");
        int mode = 0;
        float blurst = 5f;
        int graRot = 0;
        int clrSt = Color.WHITE;
        int clrEnd = Color.BLACK;

        @Override
        public String toString() {
            return "Enabled : " + enabled + "\tHexcode : " + hexcode + "\tScale : " + scale + "\tRotation : " + rotation + "\tColor : " + color + "\tBlur : " + mode + "\tBlur strength : " + blurst;
        }

        /**
         * These values repeat the field initialisers, so a restored record renders the same as a
         * fresh one.
         */
        public void restore() {
            hexcode = "#000000";
            enabled = false;
            scale = 1f;
            rotation = 0f;
            color = Color.parseColor("#000000");
            mode = 0;
            blurst = 5f;
            graRot = 0;
            clrSt = Color.WHITE;
            clrEnd = Color.BLACK;
        }
    }
}
