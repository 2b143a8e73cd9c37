/*
 * Settings screen for the wallpaper slideshow: each switch, spinner and the colour picker writes
 * its value through P as soon as it changes, and most of them then send the "suvarumaatru"
 * broadcast so listeners can reload. general() builds the whole screen once from the stored
 * values, and several rows are shown or hidden from those values. The "live_than" switch ties into
 * the SuvaruKaagithamSevai service: turning it on stops the service and hides the service switch,
 * while turning it off starts the service and shows the switch. Each clickable row only flips its
 * switch, so every change runs through that switch's listener.
 */
package yogesh.firzen.gallery.suvarukaagithamsuthu;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SwitchCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;

import com.azeesoft.lib.colorpicker.ColorPickerDialog;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

import yogesh.firzen.gallery.R;
import yogesh.firzen.gallery.U.V.RippleLayout;
import yogesh.firzen.mukkiasevaigal.P;

public class SuvaruKaagithamAmaipuKalai extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suvaru_kaagitham_amaipukalai);
        // The up arrow turned on here is handled in onOptionsItemSelected, which finishes the
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.frag_ws);
        // All view wiring happens in general(), after setContentView, because it looks up views in
        // that layout.
        general();
    }

    private void general() {
        final RippleLayout enarip = findViewById(R.id.enarip);
        final SwitchCompat enaswi = findViewById(R.id.enasw);
        // Each switch is set from its stored value before its listener is attached, so restoring
        // the saved state saves nothing and starts no service.
        enaswi.setChecked(P.getBoolean(this, "service"));
        enaswi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                P.save(SuvaruKaagithamAmaipuKalai.this, "service", isChecked);
                // The switch starts or stops the slideshow, as the list screen's start box does.
                if (isChecked) {
                    startService(new Intent(SuvaruKaagithamAmaipuKalai.this, SuvaruKaagithamSevai.class));
                } else {
                    stopService(new Intent(SuvaruKaagithamAmaipuKalai.this, SuvaruKaagithamSevai.class));
                }
            }
        });
        enarip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row only flips the switch; saving and starting or stopping the
                // service then happen in the switch listener.
                enaswi.setChecked(!enaswi.isChecked());
            }
        });

        // "live_than" defaults to true when unset, so on a fresh install the service switch and
        // its label start hidden; the live switch below toggles them later.
        if (P.getBoolean(this, "live_than", true)) {
            enarip.setVisibility(View.GONE);
            findViewById(R.id.enastr).setVisibility(View.GONE);
        } else {
            enarip.setVisibility(View.VISIBLE);
            findViewById(R.id.enastr).setVisibility(View.VISIBLE);

        }


        final RippleLayout randrip = findViewById(R.id.randrip);
        final SwitchCompat randsw = findViewById(R.id.randsw);
        randsw.setChecked(P.getBoolean(this, "random"));
        randsw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton aSwitch, boolean isChecked) {
                P.save(SuvaruKaagithamAmaipuKalai.this, "random", isChecked);
                // The change in order is only saved and announced; nothing on this screen reorders
                // anything itself.
                sendBroadcast(new Intent("suvarumaatru"));
            }
        });
        randrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                randsw.setChecked(!randsw.isChecked());
            }
        });

        final RippleLayout enalz = findViewById(R.id.enalockz);
        final SwitchCompat enalockz = findViewById(R.id.enalz);
        // "isLockZoom" is only saved, with no broadcast, unlike the random and interval settings.
        enalockz.setChecked(P.getBoolean(this, "isLockZoom"));
        enalockz.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                P.save(SuvaruKaagithamAmaipuKalai.this, "isLockZoom", isChecked);
            }
        });
        enalz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enalockz.setChecked(!enalockz.isChecked());
            }
        });

        AppCompatSpinner cngspin = findViewById(R.id.cngspin);
        // The stored "change" value is the index into this array, not a duration; for example a
        // stored 3 selects "30 mins" and a stored 7 selects "1 day".
        ArrayAdapter adapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, new String[]{"1 min", "5 mins", "10 mins", "30 mins", "1 hour", "6 hours", "12 hours", "1 day"});
        cngspin.setAdapter(adapter);
        // The index is used as stored, so changing the order or length of the array changes what
        // every saved value means.
        int i = P.getInt(this, "change");
        cngspin.setSelected(true);
        cngspin.setSelection(i);
        cngspin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                P.save(SuvaruKaagithamAmaipuKalai.this, "change", position);
                sendBroadcast(new Intent("suvarumaatru"));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        AppCompatSpinner wallspin = findViewById(R.id.wallmodespin);
        ArrayAdapter walada = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, new String[]{"Fill", "Stretch", "Fit"});
        wallspin.setAdapter(walada);
        // The stored "mode" is an index into Fill, Stretch and Fit, read once here; the listeners
        // below that use it keep this value for the life of the screen.
        final int mode = P.getInt(this, "mode");
        wallspin.setSelected(true);
        wallspin.setSelection(mode);
        wallspin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                P.save(SuvaruKaagithamAmaipuKalai.this, "mode", position);
                // The broadcast is sent from AsyncTask's background thread rather than directly
                // from the selection callback.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        sendBroadcast(new Intent("suvarumaatru"));
                        return null;
                    }
                }.execute();
                // Rows for the fit background colour and automatic background are shown only for
                // these positions; the Fill scroll rows are shown only for position 0 (Fill).
                if (position == 2 || position == 3) {
                    findViewById(R.id.fit_bg).setVisibility(View.VISIBLE);
                    findViewById(R.id.fit_auto_bg).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.fit_bg).setVisibility(View.GONE);
                    findViewById(R.id.fit_auto_bg).setVisibility(View.GONE);
                }
                if (position == 0) {
                    findViewById(R.id.fill_sc_bg).setVisibility(View.VISIBLE);
                    findViewById(R.id.fill_sc_p_bg).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.fill_sc_bg).setVisibility(View.GONE);
                    findViewById(R.id.fill_sc_p_bg).setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        AppCompatSpinner fold = findViewById(R.id.foldspn);
        try {
            // Each line of folders.yog is one list name, and "whichFolder" is a line index into
            // it; if the file can't be read the IOException is caught and the spinner is left
            // without an adapter.
            ArrayAdapter<String> foldada = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, FileUtils.readLines(new File(getExternalFilesDir(null), "folders.yog")));
            fold.setAdapter(foldada);
            int q = P.getInt(this, "whichFolder");
            fold.setSelected(true);
            fold.setSelection(q);
            fold.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    P.save(SuvaruKaagithamAmaipuKalai.this, "whichFolder", position);
                    sendBroadcast(new Intent("suvarumaatru"));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }


        final SwitchCompat lockunsw = findViewById(R.id.lockunsw);
        // "lock" is only saved, and nothing is broadcast.
        lockunsw.setChecked(P.getBoolean(this, "lock"));
        lockunsw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean checked) {
                P.save(SuvaruKaagithamAmaipuKalai.this, "lock", checked);
            }
        });

        findViewById(R.id.lockun).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lockunsw.setChecked(!lockunsw.isChecked());
            }
        });

        final RippleLayout live = findViewById(R.id.enalvrip);
        // The live-switch listener below reads the mode of creation; later spinner changes are
        // not seen by it.
        final SwitchCompat livee = findViewById(R.id.enal);
        // The same true default as above, so the switch and the visibility of the service row
        // agree when the key has never been saved.
        livee.setChecked(P.getBoolean(this, "live_than", true));
        livee.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean checked) {
                // Switching live on or off also changes whether SuvaruKaagithamSevai runs, and
                // SuvaruKaagithamSevai.ON guards both directions so a running service isn't
                // started twice or a stopped one stopped again.
                P.save(SuvaruKaagithamAmaipuKalai.this, "live_than", checked);
                if (checked) {
                    enarip.setVisibility(View.GONE);
                    findViewById(R.id.enastr).setVisibility(View.GONE);
                    if (SuvaruKaagithamSevai.ON) {
                        stopService(new Intent(SuvaruKaagithamAmaipuKalai.this, SuvaruKaagithamSevai.class));
                    }
                    if (mode == 0) {
                        findViewById(R.id.fill_bg_p).setVisibility(View.VISIBLE);
                    }
                } else {
                    // Turning live off starts the service whatever the stored "service" value is.
                    if (!SuvaruKaagithamSevai.ON) {
                        startService(new Intent(SuvaruKaagithamAmaipuKalai.this, SuvaruKaagithamSevai.class));
                    }
                    enarip.setVisibility(View.VISIBLE);
                    findViewById(R.id.enastr).setVisibility(View.VISIBLE);
                    if (mode == 0) {
                        findViewById(R.id.fill_bg_p).setVisibility(View.GONE);
                    }
                }
            }
        });

        live.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                livee.setChecked(!livee.isChecked());
            }
        });
        // A stored 0 is treated as unset and shown as opaque black, so a picked fully transparent
        // black also shows as black; vannamDiag applies the same default.
        int color = P.getInt(this, "bgfitback");
        if (color == 0)
            color = Color.parseColor("#000000");
        findViewById(R.id.colr).setBackgroundColor(color);
        // Tapping the colour row opens the picker; the swatch is updated from the picker's
        // callback, not here.
        findViewById(R.id.centcolor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vannamDiag();
            }
        });

        // Initial visibility of the mode-dependent rows is set from the stored mode; later spinner
        // changes switch them from the selected position instead.
        if (mode == 2) {
            findViewById(R.id.fit_bg).setVisibility(View.VISIBLE);
            findViewById(R.id.fit_auto_bg).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.fit_bg).setVisibility(View.GONE);
            findViewById(R.id.fit_auto_bg).setVisibility(View.GONE);
        }
        if (mode == 0) {
            findViewById(R.id.fill_sc_bg).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.fill_sc_bg).setVisibility(View.GONE);

        }

        final SwitchCompat autosw = findViewById(R.id.auto_bg_sw);
        autosw.setChecked(P.getBoolean(this, "bgfitbackauto"));
        autosw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                P.save(SuvaruKaagithamAmaipuKalai.this, "bgfitbackauto", isChecked);
                sendBroadcast(new Intent("suvarumaatru"));
            }
        });

        findViewById(R.id.auto_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autosw.setChecked(!autosw.isChecked());
            }
        });
        // The Fill scroll switch shows or hides the parallax row each time it changes, and then
        // announces the change.
        final boolean scfill = P.getBoolean(this, "bgfillscroll");
        final SwitchCompat swfill = findViewById(R.id.fill_bg_sw);
        swfill.setChecked(scfill);
        swfill.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                P.save(SuvaruKaagithamAmaipuKalai.this, "bgfillscroll", isChecked);
                if (isChecked) {
                    findViewById(R.id.fill_bg_p).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.fill_bg_p).setVisibility(View.GONE);
                }
                sendBroadcast(new Intent("suvarumaatru"));
            }
        });
        findViewById(R.id.fill_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swfill.setChecked(!swfill.isChecked());
            }
        });

        // At start the parallax row is shown only when Fill scrolling is on and live mode is on;
        // both keys must hold, with "live_than" again defaulting to true.
        if (scfill && P.getBoolean(this, "live_than", true)) {
            findViewById(R.id.fill_bg_p).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.fill_bg_p).setVisibility(View.GONE);
        }
        // The parallax setting is only saved and announced; whether its row can be seen is decided
        // by the scroll and live switches.
        final boolean scfillp = P.getBoolean(this, "bgfillparallax");
        final SwitchCompat swfillp = findViewById(R.id.fill_bg_sw_p);
        swfillp.setChecked(scfillp);
        swfillp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                P.save(SuvaruKaagithamAmaipuKalai.this, "bgfillparallax", isChecked);
                sendBroadcast(new Intent("suvarumaatru"));
            }
        });
        findViewById(R.id.fill_bg_p).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swfillp.setChecked(!swfillp.isChecked());
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home arrow is handled here; every item, home included, still passes on to the
        // superclass.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the colour picker for the fit background, starting from the stored colour or black.
     */
    private void vannamDiag() {
        ColorPickerDialog colorPickerDialog = ColorPickerDialog.createColorPickerDialog(this);
        colorPickerDialog.setOnColorPickedListener(new ColorPickerDialog.OnColorPickedListener() {
            @Override
            public void onColorPicked(int color, String hexVal) {
                // The pick is saved and painted on the swatch at once, but unlike the other
                // settings no "suvarumaatru" broadcast is sent.
                P.save(SuvaruKaagithamAmaipuKalai.this, "bgfitback", color);
                findViewById(R.id.colr).setBackgroundColor(color);
            }
        });
        int color = P.getInt(this, "bgfitback");
        if (color == 0)
            color = Color.parseColor("#000000");
        // Both the initial and the last colour are set to the current value, so the dialog starts
        // on the saved colour.
        colorPickerDialog.setInitialColor(color);
        colorPickerDialog.setLastColor(color);
        colorPickerDialog.show();
    }
}
