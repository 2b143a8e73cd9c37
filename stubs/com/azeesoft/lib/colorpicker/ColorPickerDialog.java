/*
 * Small working replacement for the azeesoft colour picker, which can't be had: a dialog with a
 * swatch and a bar for each of red, green, blue (and opacity unless hidden). OK hands the chosen
 * colour and "#" + its hex digits to the listener.
 */
package com.azeesoft.lib.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class ColorPickerDialog {
    public static final int DARK_THEME = 0;
    public static final int LIGHT_THEME = 1;

    public interface OnColorPickedListener {
        void onColorPicked(int color, String hexVal);
    }

    private final AlertDialog.Builder builder;
    private final View swatch;
    private final SeekBar[] bars = new SeekBar[4];
    private OnColorPickedListener listener;

    private ColorPickerDialog(Context context, int theme) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        swatch = new View(context);
        layout.addView(swatch, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120));
        for (int i = 0; i < 4; i++) {
            bars[i] = new SeekBar(context);
            bars[i].setMax(255);
            bars[i].setProgress(255);
            bars[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    swatch.setBackgroundColor(getColor());
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            layout.addView(bars[i]);
        }
        builder = new AlertDialog.Builder(context, theme == LIGHT_THEME
                ? android.R.style.Theme_DeviceDefault_Light_Dialog_Alert : android.R.style.Theme_DeviceDefault_Dialog_Alert)
                .setView(layout)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (listener != null)
                        listener.onColorPicked(getColor(), "#" + Integer.toHexString(getColor()));
                });
    }

    public static ColorPickerDialog createColorPickerDialog(Context context) {
        return new ColorPickerDialog(context, DARK_THEME);
    }

    public static ColorPickerDialog createColorPickerDialog(Context context, int theme) {
        return new ColorPickerDialog(context, theme);
    }

    public void setOnColorPickedListener(OnColorPickedListener listener) {
        this.listener = listener;
    }

    public void hideOpacityBar() {
        bars[0].setProgress(255);
        bars[0].setVisibility(View.GONE);
    }

    /** Alpha, red, green, blue as the bars stand. */
    public int getColor() {
        return Color.argb(bars[0].getProgress(), bars[1].getProgress(), bars[2].getProgress(), bars[3].getProgress());
    }

    public void setInitialColor(int color) {
        bars[0].setProgress(Color.alpha(color));
        bars[1].setProgress(Color.red(color));
        bars[2].setProgress(Color.green(color));
        bars[3].setProgress(Color.blue(color));
        swatch.setBackgroundColor(color);
    }

    public void setInitialColor(String hex) {
        setInitialColor(Color.parseColor(hex));
    }

    public void setLastColor(int color) {
        swatch.setBackgroundColor(color);
    }

    public void setLastColor(String hex) {
        setLastColor(Color.parseColor(hex));
    }

    public void show() {
        builder.show();
    }
}
