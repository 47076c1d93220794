/*
 * Hosts the material browser: a ViewPager of fragments from MaterialPagerAdapter with a TabLayout
 * above it, opened on the page named by the "material_page" intent extra (0 by default). Each page
 * change asks every attached fragment that implements PlaybackCallback to refresh. The activity is
 * subscribed to the default EventBus from onCreate to onDestroy and finishes when an event of type
 * 17 arrives. On destroy it closes the database held by the AppDatabase singleton and clears that
 * singleton before unregistering.
 */
package com.bradalio.newvideo.creator.material;

import androidx.fragment.app.FragmentManager;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.room.RoomDatabase;
import androidx.viewpager.widget.ViewPager;

import app.material.ui.AppDatabase;
import app.editor.core.main.material.MaterialBackClickListener;
import app.editor.core.main.material.MaterialPagerAdapter;
import app.material.ui.PlaybackCallback;
import app.editor.core.main.material.SettingClickListener;

import com.google.android.material.tabs.TabLayout;
import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.utils.base.BaseActivity;

import app.editor.event.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

public class MaterialActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        FragmentManager fragmentManager;
        List<Fragment> fragments;
        // Walks all fragments the support manager currently holds, not only the visible page, so
        // each PlaybackCallback page refreshes on every page change.
        if ((fragmentManager = getSupportFragmentManager()) != null && (fragments = fragmentManager.getFragments()) != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof PlaybackCallback) {
                    ((PlaybackCallback) fragment).refresh();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material);
        ViewPager viewPager = findViewById(R.id.material_vp);
        ((TabLayout) findViewById(R.id.material_tl)).setupWithViewPager(viewPager);
        // setupWithViewPager ran before any adapter existed; TabLayout picks the adapter up when
        // it is set here and builds its tabs from it. The flag is false here, while
        // MaterialDownloadedActivity passes true.
        viewPager.setAdapter(new MaterialPagerAdapter(getSupportFragmentManager(), this, false));
        viewPager.setCurrentItem(getIntent().getIntExtra("material_page", 0));
        // Added after setCurrentItem, so the jump to the start page does not trigger
        // onPageSelected.
        viewPager.addOnPageChangeListener(this);
        findViewById(R.id.material_back).setOnClickListener(new MaterialBackClickListener(this));
        findViewById(R.id.material_setting).setOnClickListener(new SettingClickListener(this));
        // Paired with the unregister in onDestroy; EventBus requires at least one @Subscribe
        // method, which onMessageEvent provides.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Close the shared database and drop the singleton
        AppDatabase appDatabase = AppDatabase.getInstance(null);
        RoomDatabase database = appDatabase.database;
        if (database != null) {
            database.close();
        }
        appDatabase.database = null;
        AppDatabase.instance = null;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // With MAIN thread mode, finish runs on the UI thread whichever thread posted the event.
        if (event != null && event.type == 17) {
            finish();
        }
    }
}
