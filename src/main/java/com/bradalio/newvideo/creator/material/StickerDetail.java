/*
 * Shows the sticker pack passed in the intent and lets the user download it. onCreate fills in the
 * name, the banner and a grid of the pack's numbered images. showState then sets the button and
 * progress from two facts: whether DownloadManager is fetching the zip URL, and whether the pack
 * folder exists. A click starts download-and-unzip unless one is running. On success the pack is
 * recorded in the material database and its icon is fetched.
 */
package com.bradalio.newvideo.creator.material;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.editor.glide.BackgroundExecutor;
import app.editor.glide.download.DownloadCallback;
import app.editor.glide.download.DownloadManager;
import app.material.ui.AppDatabase;
import app.util.AppUtils;

import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.material.bean.sticker.StickerBean;
import com.bradalio.newvideo.creator.material.bean.sticker.StickerEntity;
import com.bradalio.newvideo.creator.utils.base.BaseActivity;
import com.bradalio.newvideo.creator.view.CircularProgressView;
import com.bumptech.glide.Glide;

import java.io.File;

/**
 * One sticker pack of the store (extra "sticker_detail"): its banner, name and stickers, and the
 * download, which unzips the pack into the sticker folder and records it, as the editor's sticker
 * bar does.
 */
public class StickerDetail extends BaseActivity implements View.OnClickListener {
    public StickerBean bean;
    public TextView download;
    public CircularProgressView progress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_detail);
        bean = (StickerBean) getIntent().getSerializableExtra("sticker_detail");
        findViewById(R.id.sticker_detail_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.sticker_detail_name)).setText(bean.getName());
        Glide.with(this).load(bean.getStickerIcon()).into((ImageView) findViewById(R.id.sticker_detail_banner));
        GridLayout items = findViewById(R.id.sticker_detail_items);
        // Five cells per row: on a 1080-pixel-wide screen each cell is 216 pixels square.
        int size = getResources().getDisplayMetrics().widthPixels / 5;
        for (int i = 0; i < bean.getCount(); i++) {
            ImageView item = new ImageView(this);
            items.addView(item, size, size);
            // Pack images are numbered from 1.
            Glide.with(this).load(bean.getStickerItemIcon() + (i + 1) + ".png").into(item);
        }
        download = findViewById(R.id.sticker_detail_download);
        progress = findViewById(R.id.sticker_detail_progress);
        download.setOnClickListener(this);
        showState();
    }

    /** "<external storage>/.mediastudio/<package>/sticker/<name>", the folder the pack unzips to. */
    public String getStickerPath() {
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.mediastudio/" + getPackageName() + "/sticker/");
        // Creates only the parent sticker folder, not the pack folder itself; showState reads that
        // folder's existence as a finished download.
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator + bean.getName();
    }

    public void showState() {
        boolean downloading = DownloadManager.getInstance().isDownloading(bean.getZIPPath());
        boolean downloaded = AppUtils.fileExists(getStickerPath());
        progress.setVisibility(downloading ? View.VISIBLE : View.GONE);
        // Disabled while a download runs or once the folder exists, so this button cannot restart
        // either.
        download.setEnabled(!downloading && !downloaded);
        download.setText(downloaded ? R.string.sticker_downloaded : R.string.sticker_download);
    }

    @Override
    public void onClick(View v) {
        String path = getStickerPath();
        // The check is by zip URL, so a second click during a download does nothing.
        if (!DownloadManager.getInstance().isDownloading(bean.getZIPPath())) {
            // All three paths come from the pack folder; for a pack named Cats they are
            // sticker/Cats.tmp, sticker/Cats.zip and the folder sticker/Cats.
            DownloadManager.getInstance().downloadAndUnzip(true, this, bean.getZIPPath(), path + ".tmp", path + ".zip", path, new PackDownloadCallback());
            showState();
        }
    }

    class PackDownloadCallback extends DownloadCallback {
        @Override
        public void onProgress(int p, int max) {
            // The float cast avoids integer division, which would give 0; for example 512 of 2048
            // gives 0.25.
            progress.setProgress((float) p / max);
        }

        @Override
        public void onFailure() {
            showState();
        }

        @Override
        public void onSuccess() {
            String path = getStickerPath();
            StickerEntity entity = new StickerEntity();
            entity.uid = bean.getUniqid();
            entity.icon = bean.getStickerIcon();
            entity.path = path;
            entity.name = bean.getName();
            // Inserted off the UI thread; with uniqid as the key, a repeat download replaces the
            // earlier row.
            BackgroundExecutor.getInstance().execute(() ->
                    AppDatabase.getInstance(getApplicationContext()).database.stickerDao().insertAll(entity));
            // Saves the pack icon as icon.png inside the unzipped folder, with no callback.
            DownloadManager.getInstance().download(true, StickerDetail.this, bean.getStickerIcon(), path + ".icon.tmp", path + "/icon.png", null);
            showState();
        }
    }
}
