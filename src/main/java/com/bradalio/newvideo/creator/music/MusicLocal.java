/*
 * Shows the device's music as a scrollable list inside a panel that covers the editor. The songs
 * are queried on a background thread and then posted to the main thread, where they are added to
 * the adapter's list and the empty label is shown or hidden. A tap on a row passes that song to
 * the listener's addMusic and closes the panel. The back button also closes it. Closing removes
 * the panel from its parent first and then calls onMusicLocalClosed.
 */
package com.bradalio.newvideo.creator.music;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.glide.BackgroundExecutor;
import app.editor.media.MusicSelection;
import app.util.FileUtil;

import com.bradalio.newvideo.creator.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor's full-screen panel of the device's music (MediaStore audio, the columns of
 * PROJECTION). Choosing a song adds it to the project and closes the panel.
 */
public class MusicLocal extends FrameLayout {
    /**
     * query reads these columns by index 0, 1 and 2, so reordering this array would swap path,
     * name and duration.
     */
    public static final String[] PROJECTION = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION};

    public interface Listener {
        void onMusicLocalClosed();

        void addMusic(MusicSelection music);
    }

    /**
     * May be null or replaced through setListener; every use checks for null first.
     */
    private Listener listener;
    /**
     * Read directly by the adapter, so it is changed only on the main thread and always followed
     * by a notify.
     */
    private final List<MusicSelection> songs = new ArrayList<>();
    private final RecyclerView list;

    public MusicLocal(Context context, Listener listener) {
        super(context);
        this.listener = listener;
        LayoutInflater.from(context).inflate(R.layout.view_music_local, this, true);
        // The panel covers the editor: touches stop here.
        setClickable(true);
        list = findViewById(R.id.music_local_list);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new SongAdapter());
        findViewById(R.id.music_local_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        final Context appContext = context.getApplicationContext();
        // The query runs off the main thread; the result goes through the main handler because the
        // list, the adapter and the views may only be touched there.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final List<MusicSelection> found = query(appContext);
                BackgroundExecutor.MainHandlerHolder.getInstance().handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs once per panel, so songs is still empty here; a failed query gives
                        // an empty list, and the empty label then shows.
                        songs.addAll(found);
                        list.getAdapter().notifyDataSetChanged();
                        findViewById(R.id.music_local_empty).setVisibility(songs.isEmpty() ? VISIBLE : GONE);
                    }
                });
            }
        });
    }

    /** The device's songs; none when the query fails (e.g. without the storage permission). */
    static List<MusicSelection> query(Context context) {
        // Stays empty when the query throws or the cursor is null, so the caller gets an empty
        // list rather than an exception.
        List<MusicSelection> found = new ArrayList<>();
        // Sorted by title; try-with-resources closes the cursor even when reading a row throws.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION, null, null, MediaStore.Audio.Media.TITLE)) {
            while (cursor != null && cursor.moveToNext()) {
                MusicSelection music = new MusicSelection();
                music.path = cursor.getString(0);
                music.name = cursor.getString(1);
                // MediaStore reports the duration in milliseconds, the unit the adapter passes to
                // FileUtil.formatTime.
                music.duration = cursor.getLong(2);
                found.add(music);
            }
        } catch (Exception e) {
            FileUtil.log("MusicLocal", "cannot list the device's music: " + e);
        }
        return found;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Used by both the back button and a row tap. A second call finds no parent, skips the
     * removal, and still calls onMusicLocalClosed.
     */
    public void dismiss() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (listener != null) {
            listener.onMusicLocalClosed();
        }
    }

    /** The songs: name and length; a tap adds the song. */
    class SongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music_local, parent, false);
            return new RecyclerView.ViewHolder(item) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
            MusicSelection music = songs.get(position);
            ((TextView) holder.itemView.findViewById(R.id.music_local_name)).setText(music.name);
            ((TextView) holder.itemView.findViewById(R.id.music_local_time)).setText(FileUtil.formatTime(music.duration));
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the tap happens, not when the row was bound; it is
                    // -1 when the row is no longer in the adapter, and then nothing is added but
                    // the panel still closes.
                    int position = holder.getAdapterPosition();
                    if (position >= 0 && listener != null) {
                        listener.addMusic(songs.get(position));
                    }
                    dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            return songs.size();
        }
    }
}
