/*
 * Runs a live wallpaper whose engine draws a bitmap from Porumai onto the wallpaper surface and
 * replaces it on a clock, on taps and on screen events. All drawing goes through drawFrame. Each
 * caller first sets nilamai: ADUTHU makes drawFrame fetch Porumai.getSuvaru, MUNNADI fetches
 * Porumai.getSuvaruPinnadi, and ETHUMILLA reuses the current bitmap. The "mode" value then picks
 * one of four layouts. Receivers registered in the engine's onCreate drive the redraws: a minute
 * tick, screen-on, the service's own "suvarumaatru" and "moodu_ya_itha" broadcasts, and screen and
 * unlock events for a zoom that animates while the keyguard is up. The receivers, the gesture
 * callbacks and the zoom's background task all read and write the same engine fields.
 */
package yogesh.firzen.gallery.suvarukaagithamsuthu;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.graphics.Palette;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.Calendar;

import yogesh.firzen.gallery.U.IU;
import yogesh.firzen.mukkiasevaigal.M;
import yogesh.firzen.mukkiasevaigal.P;
import yogesh.firzen.mukkiasevaigal.S;

public class SuvaruKaagithamSevaiVerai extends WallpaperService {

    /**
     * Set true in onCreate and false in onDestroy. Being static, it is shared by every instance of
     * the service in the process.
     */
    public static boolean ON = false;

    @Override
    public void onCreate() {
        super.onCreate();
        ON = true;
    }

    @Override
    public Engine onCreateEngine() {
        return new SuvaruKaagithamEyanthiram();
    }

    /**
     * Maps the "change" choice to milliseconds: for example 3 gives 30 * 60 * 1000 = 1,800,000.
     * Choice 7 and any unlisted value take the default of one day, 86,400,000, which still fits in
     * an int before widening to long.
     */
    private long getTime() {
        int i = P.getInt(this, "change");
        switch (i) {
            case 0:
                return 1 * 60 * 1000;
            case 1:
                return 5 * 60 * 1000;
            case 2:
                return 10 * 60 * 1000;
            case 3:
                return 30 * 60 * 1000;
            case 4:
                return 60 * 60 * 1000;
            case 5:
                return 6 * 60 * 60 * 1000;
            case 6:
                return 12 * 60 * 60 * 1000;
            default:
                return 24 * 60 * 60 * 1000;
        }

    }


    /**
     * Gives the divisor that the timer receiver applies to the clock field it reads: minutes for
     * choices 0 to 3, hours for 4 to 7. Choice 4 returns 1 so that every hour passes, and values
     * outside 0 to 7 also return 1.
     */
    private int getIntervalCount() {
        int i = P.getInt(this, "change");
        switch (i) {
            case 0:
                return 1;
            case 1:
                return 5;
            case 2:
                return 10;
            case 3:
                return 30;
            case 4:
                return 1;
            case 5:
                return 6;
            case 6:
                return 12;
            case 7:
                return 24;
            default:
                return 1;
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // S.heightPixels and S.widthPixels are refreshed before the broadcast, so the redraw that
        // "suvarumaatru" triggers in the engine sizes every mode from the new dimensions, for
        // example after a rotation.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        S.heightPixels = dm.heightPixels;
        S.widthPixels = dm.widthPixels;
        sendBroadcast(new Intent("suvarumaatru"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ON = false;
        // Every engine whose changer is still registered receives this and unregisters its three
        // receivers.
        sendBroadcast(new Intent("moodu_ya_itha"));
    }


    private class SuvaruKaagithamEyanthiram extends Engine {


        public SuvaruKaagithamEyanthiram() {
        }

        /**
         * Holds the "lock" value, read in onCreate and again on every screen-on; while it is true,
         * each screen-on brings a new bitmap.
         */
        private boolean lock = false;
        /**
         * Stays true from the first touch-down of a tap burst until thoduArithal runs, so each
         * burst posts only one delayed check.
         */
        private boolean thoduB = false;
        private SurfaceHolder holder;
        /**
         * The bitmap on screen; it is replaced only when drawFrame starts with nilamai set to
         * ADUTHU or MUNNADI.
         */
        private Bitmap wallpaper;
        private IU.SuvaruKaagithamMaatrumNilamai nilamai = IU.SuvaruKaagithamMaatrumNilamai.ADUTHU;
        /**
         * Top-left point where mode 0 last drew the bitmap: the centring offsets, plus the scroll
         * offsets when "bgfillscroll" is on.
         */
        private float originX, originY;
        /**
         * Taps counted by onSingleTapUp within the current 750 ms window, and reset to 0 by
         * thoduArithal.
         */
        private short clicks = 0;
        private GestureDetectorCompat gestureDe;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);

            gestureDe = new GestureDetectorCompat(SuvaruKaagithamSevaiVerai.this, new GestureDe());

            holder = surfaceHolder;

            lock = P.getBoolean(SuvaruKaagithamSevaiVerai.this, "lock");

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction("suvarumaatru");
            intentFilter.addAction("moodu_ya_itha");
            // The time tick arrives once a minute, so the timer receiver can act at most once per
            // minute. These receivers are registered on the service context and are removed only
            // through changer's "moodu_ya_itha" branch.
            SuvaruKaagithamSevaiVerai.this.registerReceiver(timer, new IntentFilter(Intent.ACTION_TIME_TICK));
            SuvaruKaagithamSevaiVerai.this.registerReceiver(changer, intentFilter);

            // SCREEN_ON is in both filters, so one screen-on reaches changer, which may fetch a
            // new bitmap, and unlockRec, which may start the zoom.
            IntentFilter unlocker = new IntentFilter();
            unlocker.addAction(Intent.ACTION_USER_PRESENT);
            unlocker.addAction(Intent.ACTION_SCREEN_OFF);
            unlocker.addAction(Intent.ACTION_SCREEN_ON);
            SuvaruKaagithamSevaiVerai.this.registerReceiver(unlockRec, unlocker);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            // A new engine's wallpaper is null and drawFrame draws nothing without a bitmap, so
            // the first frame of each surface fetches one.
            nilamai = IU.SuvaruKaagithamMaatrumNilamai.ADUTHU;
            drawFrame();
        }

        private BroadcastReceiver changer = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // This branch runs for the service's broadcast and also from the engine's own
                // onDestroy. If a receiver is no longer registered, unregisterReceiver throws
                // IllegalArgumentException; the catch takes it and the rest of the try block is
                // skipped.
                if (intent.getAction().equals("moodu_ya_itha")) {
                    try {
                        SuvaruKaagithamSevaiVerai.this.unregisterReceiver(this);
                        SuvaruKaagithamSevaiVerai.this.unregisterReceiver(timer);
                        SuvaruKaagithamSevaiVerai.this.unregisterReceiver(unlockRec);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                    // Re-reading the flag here lets a changed "lock" value apply at the next
                    // screen-on without recreating the engine.
                    lock = P.getBoolean(SuvaruKaagithamSevaiVerai.this, "lock");
                    if (lock) {
                        nilamai = IU.SuvaruKaagithamMaatrumNilamai.ADUTHU;
                        drawFrame();
                    }
                } else if (intent.getAction().equals("suvarumaatru")) {
                    // a settings change redraws the wallpaper with the new settings
                    nilamai = IU.SuvaruKaagithamMaatrumNilamai.ETHUMILLA;
                    drawFrame();
                }
            }
        };

        /**
         * zoom keeps the zoom loop running. lockZ is true while a zoom task exists, so another
         * screen-on starts no second task. zoomF is the extra scale added when drawing.
         */
        private boolean zoom = false, lockZ = false;
        private float zoomF = 0;
        private BroadcastReceiver unlockRec = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                // Read fresh on each broadcast; when it is false, all three actions are ignored
                // and zoom is neither started nor stopped here.
                boolean isLockZoom = P.getBoolean(SuvaruKaagithamSevaiVerai.this, "isLockZoom");
                if (isLockZoom) {
                    switch (action) {
                        case Intent.ACTION_SCREEN_ON:
                            KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                            // The zoom starts only when the keyguard is showing, so turning on a
                            // screen that has no lock draws no zoom.
                            if (keyguard.inKeyguardRestrictedInputMode()) {
                                M.L(M.Type.INFO, "Screen Lock Status", "locked");
                                zoom = true;
                                zoom();
                            } else {
                                M.L(M.Type.INFO, "Screen Lock Status", "unlocked");
                            }
                            break;
                        case Intent.ACTION_SCREEN_OFF:
                            // Clearing zoom ends the background loop at its next check, and zoomF
                            // is reset to 0 so the next frame has no extra scale.
                            zoom = false;
                            zoomF = 0;
                            break;
                        case Intent.ACTION_USER_PRESENT:
                            keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                            // USER_PRESENT stops the zoom only once the keyguard reports it is
                            // gone; otherwise the loop keeps running.
                            if (keyguard.inKeyguardRestrictedInputMode()) {
                                M.L(M.Type.INFO, "Screen Lock Status", "locked");
                            } else {
                                M.L(M.Type.INFO, "Screen Lock Status", "unlocked");
                                zoom = false;
                                zoomF = 0;
                            }
                            break;
                    }
                }
            }
        };

        /**
         * Runs one zoom animation. doInBackground adds 0.001 every 50 ms while zoom stays true,
         * about 0.02 per second, so after five seconds the picture is drawn 10% larger. When a
         * receiver clears zoom, the loop exits and onPostExecute resets the scale and redraws.
         * While lockZ is true, further calls do nothing.
         */
        private void zoom() {
            System.gc();
            if (!lockZ) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected void onPreExecute() {
                        // lockZ is set before the task body runs, so a screen-on that arrives
                        // during the animation finds it set and starts nothing.
                        lockZ = true;
                        zoomF = 0;
                        nilamai = IU.SuvaruKaagithamMaatrumNilamai.ETHUMILLA;
                        drawFrame();
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        while (zoom) {
                            try {
                                zoomF += 0.001;
                                // Each step uses ETHUMILLA, so only the scale changes and the same
                                // bitmap is redrawn.
                                nilamai = IU.SuvaruKaagithamMaatrumNilamai.ETHUMILLA;
                                drawFrame();
                                Thread.sleep(50);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        lockZ = false;
                        zoomF = 0;
                        nilamai = IU.SuvaruKaagithamMaatrumNilamai.ETHUMILLA;
                        drawFrame();
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

        private Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {

                    wallpaper = Porumai.getSuvaru(SuvaruKaagithamSevaiVerai.this);
                    draw();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        /**
         * Launcher scroll offsets stored by onOffsetsChanged; drawing reads them only in mode 0
         * with "bgfillscroll" on.
         */
        private int xPixelOffSet = 0, yPixelOffSet = 0;
        private float scaleFactor = 1.0f, xOffset = 0f;

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            // Every touch goes to the gesture detector; only its onDown and onSingleTapUp
            // callbacks in GestureDe change any state.
            gestureDe.onTouchEvent(event);
        }

        /**
         * Runs 750 ms after the first touch-down of a burst and acts on the taps counted in that
         * window. Two taps set ADUTHU and three set MUNNADI; one tap, or four or more, only clears
         * the state.
         */
        private Runnable thoduArithal = new Runnable() {
            @Override
            public void run() {
                M.L("thodu", clicks);
                if (clicks == 1) {
                    // a single tap does nothing
                } else if (clicks == 2) {
                    nilamai = IU.SuvaruKaagithamMaatrumNilamai.ADUTHU;
                    drawFrame();
                } else if (clicks == 3) {
                    nilamai = IU.SuvaruKaagithamMaatrumNilamai.MUNNADI;
                    drawFrame();
                }
                // Clearing both fields lets the next touch-down open a fresh window.
                thoduB = false;
                clicks = 0;
                thodu.removeCallbacks(this);
            }
        };

        private void draw() throws Exception {
            drawFrame();
            System.gc();
        }

        class GestureDe implements GestureDetector.OnGestureListener {

            @Override
            public boolean onDown(MotionEvent e) {
                // Only the first touch-down of a burst posts the check; later taps in the window
                // add to clicks without moving the deadline.
                if (!thoduB) {
                    thoduB = true;
                    thodu.postDelayed(thoduArithal, 750);
                }
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                clicks++;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            xPixelOffSet = xPixelOffset;
            yPixelOffSet = yPixelOffset;
            this.xOffset = xOffset;
            nilamai = IU.SuvaruKaagithamMaatrumNilamai.ETHUMILLA;
            drawFrame();
        }

        /**
         * Draws one frame: fetch a bitmap if nilamai asks for one, lock the canvas, lay the bitmap
         * out by "mode", restore the canvas and post it. It asks P for "mode" and the other keys
         * on every call, so a changed value applies at the next frame. It is called both from
         * receivers and from the zoom's background thread.
         */
        private void drawFrame() {
            int mode = P.getInt(SuvaruKaagithamSevaiVerai.this, "mode");

            // ETHUMILLA matches neither branch and keeps the bitmap already held.
            if (nilamai == IU.SuvaruKaagithamMaatrumNilamai.ADUTHU) {
                wallpaper = Porumai.getSuvaru(SuvaruKaagithamSevaiVerai.this);
            } else if (nilamai == IU.SuvaruKaagithamMaatrumNilamai.MUNNADI) {
                wallpaper = Porumai.getSuvaruPinnadi(SuvaruKaagithamSevaiVerai.this);
            }

            boolean isLockZoom = P.getBoolean(SuvaruKaagithamSevaiVerai.this, "isLockZoom");

            // lockCanvas can return null when the surface is not ready; a null canvas or a null
            // bitmap skips all drawing.
            Canvas canvas = holder.lockCanvas();
            System.gc();

            if (wallpaper != null && canvas != null) {

                // lw becomes the largest listed multiple of the screen width that the bitmap
                // reaches. On a 1080 px screen, 2500 gives 2160, 1500 gives 1350, 1080 gives 1134
                // and 900 gives 1113. Widths from 1081 to 1214 match no branch and keep their own
                // value.
                int lw = wallpaper.getWidth();

                if (lw >= (S.widthPixels * 5)) {
                    lw = (S.widthPixels * 5);
                } else if (lw >= (S.widthPixels * 4)) {
                    lw = (S.widthPixels * 4);
                } else if (lw >= (S.widthPixels * 3)) {
                    lw = (S.widthPixels * 3);
                } else if (lw >= (S.widthPixels * 2)) {
                    lw = (S.widthPixels * 2);
                } else if (lw >= (S.widthPixels * 1.5) && (lw < (S.widthPixels * 2))) {
                    lw = (int) (S.widthPixels * 1.5);
                } else if (lw >= (S.widthPixels * 1.25) && (lw < (S.widthPixels * 1.5))) {
                    lw = (int) (S.widthPixels * 1.25);
                } else if (lw >= (S.widthPixels * 1.125) && (lw < (S.widthPixels * 1.25))) {
                    lw = (int) (S.widthPixels * 1.125);
                } else if (lw == S.widthPixels) {
                    lw = (int) (S.widthPixels * 1.05);
                } else if (lw < S.widthPixels) {
                    lw = (int) (S.widthPixels * 1.03125f);
                }


                // The computed width is passed to Porumai.setLauncherSize; with "bgfillscroll" on,
                // the w and h below come back from Porumai.launcherSize.
                Porumai.setLauncherSize(SuvaruKaagithamSevaiVerai.this, lw);

                canvas.save();

                boolean scfill = P.getBoolean(SuvaruKaagithamSevaiVerai.this, "bgfillscroll");

                int w;
                int h;
                if (scfill) {
                    // launcherSize returns one string holding two integers split by ";!piri!;",
                    // width first; Integer.valueOf throws NumberFormatException if either piece is
                    // not a number.
                    w = Integer.valueOf(Porumai.launcherSize(SuvaruKaagithamSevaiVerai.this).split(";!piri!;")[0]);
                    h = Integer.valueOf(Porumai.launcherSize(SuvaruKaagithamSevaiVerai.this).split(";!piri!;")[1]);
                } else {
                    h = S.heightPixels;
                    w = S.widthPixels;
                }

                // A new w by h bitmap from Porumai.createNewBitmap is painted at the origin before
                // any scaling.
                canvas.drawBitmap(Porumai.createNewBitmap(w, h), 0, 0, null);

                // Mode 0 centres the bitmap on a w by h area, scales it about the canvas centre
                // until it is wider than lw, and shifts it by the launcher scroll when
                // "bgfillscroll" is on.
                if (mode == 0) {
                    // These offsets centre the bitmap; both are 0 only when the bitmap is exactly
                    // w by h.
                    float y = h / 2f - wallpaper.getHeight() / 2f;
                    float x = w / 2f - wallpaper.getWidth() / 2f;
                    float sf = 1;

                    // An exact fit gets 1.5. Otherwise the scale fits the height in portrait and
                    // the width in landscape: a 1920 px tall area with a 3840 px tall bitmap gives
                    // 0.5.
                    if (y == 0 && x == 0) {
                        sf = 1.5f;
                    } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        sf = (float) h / wallpaper.getHeight();
                    } else {
                        sf = (float) w / wallpaper.getWidth();
                    }

                    // Both equalities hold only when h is three times the bitmap height and w
                    // three times its width.
                    if (y == wallpaper.getHeight() && x == wallpaper.getWidth()) {
                        sf = 1.25f;
                    }

                    // Any scale below 0.7 is raised to 0.9 before the loop grows it.
                    if (sf < 0.7f) {
                        sf = 0.9f;
                    }

                    // grow the scale until the picture is wider than the launcher width
                    while (wallpaper.getWidth() * sf <= lw) {
                        // The loop only raises sf, in 0.01 steps, until the scaled width passes
                        // lw: a 1000 px bitmap with lw 1134, starting from 1.0, ends at about
                        // 1.14.
                        sf += 0.01;
                    }

                    if (zoom && isLockZoom) {
                        // The lock-screen zoom adds zoomF directly to the fitted scale.
                        sf += zoomF;
                    }

                    M.L("ws", sf, wallpaper.getWidth(), wallpaper.getHeight(), w, h);

                    canvas.scale(sf, sf, canvas.getWidth() / 2, canvas.getHeight() / 2);

                    // drawColor fills the whole clip regardless of the scale, covering the bitmap
                    // painted earlier.
                    canvas.drawColor(Color.BLACK);

                    originX = x;
                    originY = y;

                    if (scfill) {
                        int o = xPixelOffSet;
                        // With "bgfillparallax", o = -(|S.widthPixels - w| + xPixelOffSet): a 1080
                        // px screen, w of 2160 and an offset of -540 give -540. yPixelOffSet is
                        // added to y in both cases.
                        if (P.getBoolean(SuvaruKaagithamSevaiVerai.this, "bgfillparallax")) {
                            o = (Math.abs(S.widthPixels - w) + xPixelOffSet) * -1;
                        }
                        originX = o + x;
                        originY = yPixelOffSet + y;
                    }

                    canvas.drawBitmap(wallpaper, originX, originY, null);
                } else if (mode == 1) {
                    Rect src = new Rect(0, 0, wallpaper.getWidth(), wallpaper.getHeight());
                    Rect dest = new Rect(0, 0, S.widthPixels, S.heightPixels);

                    if (zoom && isLockZoom) {
                        canvas.scale(1 + zoomF, 1 + zoomF, canvas.getWidth() / 2, canvas.getHeight() / 2);
                    }

                    canvas.drawColor(Color.parseColor("#000000"));
                    canvas.drawBitmap(wallpaper, src, dest, null);
                } else if (mode == 2) {

                    float y = S.heightPixels / 2f - wallpaper.getHeight() / 2f;
                    float x = S.widthPixels / 2f - wallpaper.getWidth() / 2f;
                    float scale;

                    Bitmap ori = wallpaper.copy(wallpaper.getConfig(), false);

                    // In portrait, the width sets the scale unless the scaled height overflows. On
                    // a 1080 by 1920 screen, a 1000 by 3000 bitmap first gets 1.08; its scaled
                    // height of 3240 exceeds 1920, so the scale becomes 1920 / 3000 = 0.64.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        scale = (float) S.widthPixels / wallpaper.getWidth();
                        int sw = (int) Math.ceil(wallpaper.getWidth() * scale);
                        int sh = (int) Math.ceil(wallpaper.getHeight() * scale);
                        M.L("WallPaperSlideShowPortrait", "ScrW", S.widthPixels, "ScrH", S.heightPixels, "PicW", wallpaper.getWidth(), "PicH", wallpaper.getHeight(), "PicSW", sw, "PicSH", sh);
                        if (S.heightPixels < sh)
                            scale = (float) S.heightPixels / wallpaper.getHeight();
                    } else {
                        // Landscape mirrors this: it starts from the height and falls back to the
                        // width when the scaled width overflows.
                        scale = (float) S.heightPixels / wallpaper.getHeight();
                        int sw = (int) Math.ceil(wallpaper.getWidth() * scale);
                        int sh = (int) Math.ceil(wallpaper.getHeight() * scale);
                        M.L("WallPaperSlideShowLandscape", "ScrW", S.widthPixels, "ScrH", S.heightPixels, "PicW", wallpaper.getWidth(), "PicH", wallpaper.getHeight(), "PicSW", sw, "PicSH", sh);
                        if (S.widthPixels < sw)
                            scale = (float) S.widthPixels / wallpaper.getWidth();
                    }


                    // The bitmap is drawn below at the offsets that centre it in the screen area,
                    // and the scale pivots on the canvas centre, so the picture stays centred when
                    // the canvas matches S.widthPixels by S.heightPixels.
                    canvas.scale(scale, scale, canvas.getWidth() / 2, canvas.getHeight() / 2);

                    int color = P.getInt(SuvaruKaagithamSevaiVerai.this, "bgfitback");

                    // A colour value of 0 is transparent black, so 0 is replaced with opaque
                    // black.
                    if (color == 0) {
                        color = Color.parseColor("#000000");
                    }

                    boolean auto = P.getBoolean(SuvaruKaagithamSevaiVerai.this, "bgfitbackauto");

                    int col = color;

                    // Palette picks the bitmap's dark muted swatch and falls back to the chosen
                    // colour when it finds none.
                    if (auto) {
                        Palette palette = Palette.from(wallpaper).generate();
                        col = palette.getDarkMutedColor(color);
                    }

                    // This zoom scale is applied after the fit scale, so the two multiply.
                    if (zoom && isLockZoom) {
                        canvas.scale(1 + zoomF, 1 + zoomF, canvas.getWidth() / 2, canvas.getHeight() / 2);
                    }

                    canvas.drawColor(col);
                    canvas.drawBitmap(ori, x, y, null);
                } else if (mode == 3) {

                    float y = S.heightPixels / 2f - wallpaper.getHeight() / 2f;
                    float x = S.widthPixels / 2f - wallpaper.getWidth() / 2f;
                    float scale;

                    Bitmap ori = wallpaper.copy(wallpaper.getConfig(), false);

                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        scale = (float) S.widthPixels / wallpaper.getWidth();
                        int sw = (int) Math.ceil(wallpaper.getWidth() * scale);
                        int sh = (int) Math.ceil(wallpaper.getHeight() * scale);
                        M.L("WallPaperSlideShowPortrait", "ScrW", S.widthPixels, "ScrH", S.heightPixels, "PicW", wallpaper.getWidth(), "PicH", wallpaper.getHeight(), "PicSW", sw, "PicSH", sh);
                        if (S.heightPixels < sh)
                            scale = (float) S.heightPixels / wallpaper.getHeight();
                    } else {
                        scale = (float) S.heightPixels / wallpaper.getHeight();
                        int sw = (int) Math.ceil(wallpaper.getWidth() * scale);
                        int sh = (int) Math.ceil(wallpaper.getHeight() * scale);
                        M.L("WallPaperSlideShowLandscape", "ScrW", S.widthPixels, "ScrH", S.heightPixels, "PicW", wallpaper.getWidth(), "PicH", wallpaper.getHeight(), "PicSW", sw, "PicSH", sh);
                        if (S.widthPixels < sw)
                            scale = (float) S.widthPixels / wallpaper.getWidth();
                    }


                    canvas.scale(scale, scale, canvas.getWidth() / 2, canvas.getHeight() / 2);

                    int color = P.getInt(SuvaruKaagithamSevaiVerai.this, "bgfitback");

                    if (color == 0) {
                        color = Color.parseColor("#000000");
                    }

                    boolean auto = P.getBoolean(SuvaruKaagithamSevaiVerai.this, "bgfitbackauto");

                    int col = color;

                    if (auto) {
                        Palette palette = Palette.from(wallpaper).generate();
                        col = palette.getDarkMutedColor(color);
                    }

                    if (zoom && isLockZoom) {
                        canvas.scale(1 + zoomF, 1 + zoomF, canvas.getWidth() / 2, canvas.getHeight() / 2);
                    }

                    canvas.drawColor(col);
                    canvas.drawBitmap(ori, x, y, null);
                }

                // restore undoes every scale applied since save, before the canvas is posted.
                canvas.restore();
            }


            // A surface that gave no canvas has nothing to post.
            if (canvas != null) try {
                holder.unlockCanvasAndPost(canvas);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        private Handler handler = new Handler();
        /**
         * Runs thoduArithal on the thread that built the engine, after the 750 ms delay set in
         * onDown.
         */
        private Handler thodu = new Handler();
        private BroadcastReceiver timer = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Each minute tick compares the clock with the "change" choice to decide whether
                // to fetch a new bitmap.
                int choice = P.getInt(SuvaruKaagithamSevaiVerai.this, "change");
                int now = 0;

                Calendar calendar = Calendar.getInstance();

                // Choices 4 to 6 read Calendar.HOUR, the 12-hour field from 0 to 11. Choice 7
                // reads HOUR_OF_DAY, with midnight mapped to 24. Every other choice reads the
                // minute.
                switch (choice) {
                    case 4:
                    case 5:
                    case 6:
                        now = calendar.get(Calendar.HOUR);
                        break;
                    case 7:
                        now = calendar.get(Calendar.HOUR_OF_DAY);
                        if (now == 0) {
                            now = 24;
                        }
                        break;
                    default:
                        now = calendar.get(Calendar.MINUTE);
                }
                
                // change the wallpaper when the current time matches the chosen interval; the
                // hour choices change only on the hour
                if (now % getIntervalCount() == 0 && (choice < 4 || calendar.get(Calendar.MINUTE) == 0)) {
                    // Choice 2 divides by 10, so it fires at :00, :10 and so on up to :50. Choice
                    // 5 fires when HOUR is 0 or 6 at minute 0, four times a day. Choice 6 fires at
                    // midnight and noon. Choice 7 fires only at midnight, where 24 % 24 == 0.
                    nilamai = IU.SuvaruKaagithamMaatrumNilamai.ADUTHU;
                    drawFrame();
                }
            }
        };

        @Override
        public void onDestroy() {
            super.onDestroy();
            // An engine that ends before the service, such as a preview, lets go of its
            // receivers the way the service's closing broadcast makes it.
            changer.onReceive(SuvaruKaagithamSevaiVerai.this, new Intent("moodu_ya_itha"));
        }
    }

}
