package yogesh.firzen.gallery.suvarukaagithamsuthu;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

import yogesh.firzen.gallery.R;

/**
 * Shows the wallpapers of one list, named by the "paguthi" extra, through SuvaruKaathiamEllamAda:
 * a tap opens the viewer, a long-press removes the wallpaper from the list.
 */
public class SuvaruKaagithamPaguthi extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suvaru_kaagitham_paguthi);
        String paguthi = getIntent().getStringExtra("paguthi");
        setTitle(paguthi);
        RecyclerView rv = findViewById(R.id.suvarugal);
        rv.setLayoutManager(new GridLayoutManager(this, 3));
        try {
            rv.setAdapter(new SuvaruKaathiamEllamAda(this, FileUtils.readLines(new File(getExternalFilesDir(null), paguthi), "utf-8"), paguthi));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
