/*
 * Lets the user pick videos and images from the device and hands them to the editor. onCreate asks
 * for the read permissions the SDK level needs; once they are granted, load fills entries from
 * MediaStore, newest first, and the grid shows them. A tap toggles an entry in picked, whose list
 * order gives the number shown on each cell, and Next is enabled only while something is picked.
 * openEditor turns the picks into clips, stores them in the static selectedMedia, starts
 * MainActivity and finishes this screen.
 */
package com.bradalio.newvideo.creator.picker;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bradalio.newvideo.creator.MainActivity;
import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.utils.base.BaseActivity;
import com.bumptech.glide.Glide;

import app.editor.MainPlaybackController;
import app.editor.media.ClipItem;
import app.editor.media.MediaClip;
import app.editor.media.TimeRange;
import app.util.AppUtils;
import app.util.FileUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Lists the device's videos and images; the picked ones, in the order picked, open the editor. */
public class MediaPickerActivity extends BaseActivity {
    /** The picked clips; MainActivity takes them, clears the list and sets it to null. */
    public static List<ClipItem> selectedMedia;

    /**
     * Also sets the cell height: screen width divided by COLUMNS, so the cells are square.
     */
    private static final int COLUMNS = 4;
    /**
     * The length, in ms, given to every image, both as an Entry's duration and as a clip's
     * duration.
     */
    private static final long IMAGE_DURATION = 3000;

    /** A video or an image on the device. */
    static class Entry {
        String path;
        String name;
        boolean video;
        long duration;
        /**
         * MediaStore's DATE_ADDED value, used only for sorting.
         */
        long added;
    }

    /**
     * Every listed item, newest first; Entry has no equals of its own, so picked matches entries
     * by identity.
     */
    final List<Entry> entries = new ArrayList<>();
    /**
     * Kept in the order of picking; an entry's index here plus 1 is the number shown on its cell.
     */
    final List<Entry> picked = new ArrayList<>();
    private final RecyclerView.Adapter<Holder> adapter = new Adapter();
    private View nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_picker);
        RecyclerView list = findViewById(R.id.picker_list);
        list.setLayoutManager(new GridLayoutManager(this, COLUMNS));
        list.setAdapter(adapter);
        nextButton = findViewById(R.id.picker_next);
        nextButton.setOnClickListener(v -> openEditor());
        nextButton.setEnabled(false);

        // From TIRAMISU (API 33) on, reading videos and images takes two separate permissions;
        // earlier releases take READ_EXTERNAL_STORAGE.
        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? new String[]{Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES}
                : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        for (String permission : permissions) {
            // If any permission is missing, all of them are requested and load waits for
            // onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, 1);
                return;
            }
        }
        load();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] results) {
        super.onRequestPermissionsResult(requestCode, permissions, results);
        // Only the first result decides whether load runs.
        if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
            load();
        } else {
            Toast.makeText(this, R.string.picker_denied, Toast.LENGTH_SHORT).show();
        }
    }

    /** Reads the videos and images from MediaStore, newest first. */
    void load() {
        // Cleared so that a second load does not add everything twice.
        entries.clear();
        query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true);
        query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false);
        // Collections.sort is stable and videos are queried first, so with equal dates a video
        // comes before an image.
        Collections.sort(entries, (a, b) -> Long.compare(b.added, a.added));
        findViewById(R.id.picker_empty).setVisibility(entries.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    private void query(Uri uri, boolean video) {
        String[] projection = video
                ? new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATE_ADDED, MediaStore.Video.VideoColumns.DURATION}
                : new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATE_ADDED};
        // No sort order is asked for; load sorts afterwards. On an exception this kind of media is
        // cut short, but the rows already read stay in entries.
        try (Cursor cursor = getContentResolver().query(uri, projection, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                Entry entry = new Entry();
                entry.path = cursor.getString(0);
                entry.name = cursor.getString(1);
                entry.added = cursor.getLong(2);
                entry.video = video;
                // Only the video projection has a fourth column; images get IMAGE_DURATION.
                entry.duration = video ? cursor.getLong(3) : IMAGE_DURATION;
                // Rows without a path are skipped.
                if (entry.path != null) {
                    entries.add(entry);
                }
            }
        } catch (RuntimeException e) {
            FileUtil.log("MediaPickerActivity", "cannot read " + uri + ": " + e);
        }
    }

    /** Picks the entry, or drops it from the picks. */
    void toggle(Entry entry) {
        // remove returns false when the entry was not picked, so it is added; removing one
        // renumbers every later pick.
        if (!picked.remove(entry)) {
            picked.add(entry);
        }
        nextButton.setEnabled(!picked.isEmpty());
        // The whole grid is redrawn because removing one pick changes the numbers on other cells.
        adapter.notifyDataSetChanged();
    }

    /** The picks become clips (a video as TimeRange, an image as MediaClip) and go to the editor. */
    void openEditor() {
        List<ClipItem> clips = new ArrayList<>();
        for (Entry entry : picked) {
            ClipItem clip = entry.video ? new TimeRange() : new MediaClip();
            clip.path = entry.path;
            clip.name = entry.name;
            if (!entry.video) {
                clip.duration = IMAGE_DURATION;
            }
            // For a video, the MediaStore duration is used as sourceDuration when probe leaves it
            // at 0 or below.
            MainPlaybackController.probe(clip);
            if (entry.video && clip.sourceDuration <= 0) {
                clip.sourceDuration = entry.duration;
            }
            clips.add(clip);
        }
        // A static hand-off, because the Intent carries no clips.
        selectedMedia = clips;
        startActivity(new Intent(this, MainActivity.class));
        // Finishing means Back from the editor does not return to the picker.
        finish();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView order;
        final TextView duration;

        Holder(View view) {
            super(view);
            thumb = view.findViewById(R.id.picker_thumb);
            order = view.findViewById(R.id.picker_order);
            duration = view.findViewById(R.id.picker_duration);
        }
    }

    class Adapter extends RecyclerView.Adapter<Holder> {
        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = AppUtils.inflate(parent, R.layout.item_media_picker, parent, false);
            // Example: a 1080 px wide screen gives 270 px cells.
            view.getLayoutParams().height = parent.getResources().getDisplayMetrics().widthPixels / COLUMNS;
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            Entry entry = entries.get(position);
            Glide.with(holder.thumb).load(entry.path).into(holder.thumb);
            // indexOf gives -1 for an entry that is not picked, which hides the number; index 0
            // shows as "1".
            int order = picked.indexOf(entry);
            holder.order.setVisibility(order >= 0 ? View.VISIBLE : View.GONE);
            holder.order.setText(String.valueOf(order + 1));
            holder.duration.setVisibility(entry.video ? View.VISIBLE : View.GONE);
            // Set for images too, but hidden for them by the line above.
            holder.duration.setText(FileUtil.formatTime(entry.duration));
            holder.itemView.setOnClickListener(v -> toggle(entry));
        }

        @Override
        public int getItemCount() {
            return entries.size();
        }
    }
}
