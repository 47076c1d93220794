/*
 * Shows the material pager with its tabs, built by MaterialPagerAdapter with its flag set to true,
 * and a back button handled by DownloadedBackClickListener.
 */
package com.bradalio.newvideo.creator.material;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import app.editor.core.main.material.DownloadedBackClickListener;
import app.editor.core.main.material.MaterialPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.utils.base.BaseActivity;

public class MaterialDownloadedActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_downloaded);
        ViewPager viewPager = findViewById(R.id.material_downloaded_vp);
        ((TabLayout) findViewById(R.id.material_downloaded_tl)).setupWithViewPager(viewPager);
        // Unlike MaterialActivity, no start page is read from the intent and no page-change
        // listener is added, so the screen opens on the first page.
        viewPager.setAdapter(new MaterialPagerAdapter(getSupportFragmentManager(), this, true));
        findViewById(R.id.material_downloaded_back).setOnClickListener(new DownloadedBackClickListener(this));
    }
}
