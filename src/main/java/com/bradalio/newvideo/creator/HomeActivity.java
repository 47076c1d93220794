/*
 * The home screen's three buttons: New video opens the media picker, Drafts hands the tap to
 * HomeDraftClickListener, and Materials opens the material screen.
 */
package com.bradalio.newvideo.creator;

import android.content.Intent;
import android.os.Bundle;

import app.editor.HomeDraftClickListener;

import com.bradalio.newvideo.creator.material.MaterialActivity;
import com.bradalio.newvideo.creator.picker.MediaPickerActivity;
import com.bradalio.newvideo.creator.utils.base.BaseActivity;

/** The home screen: a new video, the drafts and the materials. */
public class HomeActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they find nothing and
        // return null.
        setContentView(R.layout.activity_home);
        findViewById(R.id.home_new_video).setOnClickListener(v -> startActivity(new Intent(this, MediaPickerActivity.class)));
        findViewById(R.id.home_drafts).setOnClickListener(new HomeDraftClickListener(this));
        findViewById(R.id.home_materials).setOnClickListener(v -> startActivity(new Intent(this, MaterialActivity.class)));
    }
}
