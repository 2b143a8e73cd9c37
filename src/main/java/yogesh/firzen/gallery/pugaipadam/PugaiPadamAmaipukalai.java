/*
 * Binds the settings controls to values it reads with P.getInt, P.getBoolean and P.getString and
 * writes with P.save. A spinner's position goes under "scroll_effect". A checkbox goes under
 * "fd_ecb" and a rect/oval radio pair under "fd_des". A color swatch, whose color comes from a
 * ColorPickerDialog, goes under "fd_desc". onCreate inflates the layout before wiring the
 * controls, so every findViewById call finds its view. Each control is first set from its stored
 * value and only then given its listener, and each change listener writes its new value back at
 * once, so there is no separate save step.
 */
package yogesh.firzen.gallery.pugaipadam;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatSpinner;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;

import com.azeesoft.lib.colorpicker.ColorPickerDialog;

import yogesh.firzen.gallery.R;
import yogesh.firzen.mukkiasevaigal.M;
import yogesh.firzen.mukkiasevaigal.P;

public class PugaiPadamAmaipukalai extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amaipukalai);
        // Shows the up arrow, whose press onOptionsItemSelected turns into finish().
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mugamKanuPidithal();
        miscellanous();
    }

    private void miscellanous() {
        findViewById(R.id.scroll_eff).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The stored int is a spinner position, so its meaning depends on the order of the label
        // array below. Reordering the labels remaps every saved value: a stored 3 shows whatever
        // label sits at index 3.
        int scrollValue = P.getInt(this, "scroll_effect");
        ArrayAdapter scrollAdapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item,
                new String[]{
                        getString(R.string.settings_scroll_default),
                        getString(R.string.settings_scroll_accordian),
                        getString(R.string.settings_scroll_depth),
                        getString(R.string.settings_scroll_stack),
                        getString(R.string.settings_scroll_tablet),
                        getString(R.string.settings_scroll_zoom_in),
                        getString(R.string.settings_scroll_zoom_out),
                        getString(R.string.settings_scroll_zoom_out_slide)});
        AppCompatSpinner scrollSpinner = findViewById(R.id.scroll);
        scrollSpinner.setAdapter(scrollAdapter);
        scrollSpinner.setSelection(scrollValue, true);
        scrollSpinner.setSelected(true);
        scrollSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                M.L("booset", position);
                // The raw position is saved, so the stored value always indexes the eight labels
                // above, 0 to 7.
                P.save(PugaiPadamAmaipukalai.this, "scroll_effect", position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    public void mugamKanuPidithal() {
        AppCompatCheckBox mugamECB = findViewById(R.id.fd_ecb);
        // true is passed as the fallback, the same one the pager adapter uses when it reads
        // fd_ecb, so both agree when nothing was saved. The box is set before its listener is
        // attached, so this restore writes nothing back.
        mugamECB.setChecked(P.getBoolean(this, "fd_ecb", true));

        mugamECB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                P.save(PugaiPadamAmaipukalai.this, "fd_ecb", isChecked);
            }
        });

        // Clicking the fd_e view toggles the box, which fires the listener above, so both views
        // save through that one path.
        findViewById(R.id.fd_e).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mugamECB.setChecked(!mugamECB.isChecked());
            }
        });


        final AppCompatRadioButton rect = findViewById(R.id.r1);
        final AppCompatRadioButton oval = findViewById(R.id.r2);

        // Any stored value other than "oval" selects rect, so rect is the fallback shape.
        if (P.getString(this, "fd_des").equals("oval"))
            oval.setChecked(true);
        else
            rect.setChecked(true);
        rect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Changing oval here fires its listener, which writes "oval"; whichever save runs
                // last decides the stored shape.
                oval.setChecked(!isChecked);
                P.save(PugaiPadamAmaipukalai.this, "fd_des", "rect");
            }
        });

        oval.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Worked trace: tapping oval while rect is checked runs this with true and
                // unchecks rect, which runs rect's listener with false. That listener calls
                // oval.setChecked(true), which changes nothing and fires nothing, and it saves
                // "rect". Control then returns here and saves "oval", the last write.
                rect.setChecked(!isChecked);
                P.save(PugaiPadamAmaipukalai.this, "fd_des", "oval");
            }
        });
        findViewById(R.id.fd_desc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vannamDiag();
            }
        });

        // A result of 0 is replaced by a fixed default color, the same fallback vannamDiag uses,
        // so the swatch and the picker's starting color agree.
        int col = P.getInt(this, "fd_desc");
        if (col == 0) col = Color.parseColor("#99ff00");
        findViewById(R.id.colr).setBackgroundColor(col);
    }

    /**
     * The picker starts from the stored color, or the same default when it is 0. A pick is saved
     * under fd_desc and painted on the colr swatch right away, so the screen matches without a
     * reload.
     */
    private void vannamDiag() {

        ColorPickerDialog colorPickerDialog = ColorPickerDialog.createColorPickerDialog(this);
        colorPickerDialog.setOnColorPickedListener(new ColorPickerDialog.OnColorPickedListener() {
            @Override
            public void onColorPicked(int color, String hexVal) {

                P.save(PugaiPadamAmaipukalai.this, "fd_desc", color);
                findViewById(R.id.colr).setBackgroundColor(color);
            }
        });
        int col = P.getInt(this, "fd_desc");
        if (col == 0) col = Color.parseColor("#99ff00");
        colorPickerDialog.setInitialColor(col);
        colorPickerDialog.setLastColor(col);
        colorPickerDialog.show();
    }

    /**
     * Maps the string form of a scroll position to its label in the same order as the spinner
     * array, so "3" gives the stack label. Any other string, including "0" or an unknown value,
     * gives the default label.
     */
    private String getScroll(String index) {
        String label;
        switch (index) {
            case "1":
                label = getString(R.string.settings_scroll_accordian);
                break;
            case "2":
                label = getString(R.string.settings_scroll_depth);
                break;
            case "3":
                label = getString(R.string.settings_scroll_stack);
                break;
            case "4":
                label = getString(R.string.settings_scroll_tablet);
                break;
            case "5":
                label = getString(R.string.settings_scroll_zoom_in);
                break;
            case "6":
                label = getString(R.string.settings_scroll_zoom_out);
                break;
            case "7":
                label = getString(R.string.settings_scroll_zoom_out_slide);
                break;

            default:
                label = getString(R.string.settings_scroll_default);
        }
        return label;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow closes the screen, yet every item, this one included, still goes to super,
        // whose result is returned.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }
}
