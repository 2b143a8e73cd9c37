package yogesh.firzen.gallery.suvarukaagithamsuthu;

import android.app.Activity;
import android.os.Bundle;

import yogesh.firzen.gallery.R;

/**
 * Hosts the wallpaper folder layout. All content comes from the layout resource.
 */
public class SuvaruKaagithamPaguthi extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suvaru_kaagitham_paguthi);
    }
}
