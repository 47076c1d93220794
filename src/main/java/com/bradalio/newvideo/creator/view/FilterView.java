/*
 * Lists every GPUFilterType as a row of a horizontal RecyclerView, each row showing one frame
 * taken from the clip's start, and marks the clip's current filter. init must run after
 * construction. It builds the items, scrolls to the selected one, creates a MainPlaybackController
 * for this clip alone and hands it to the context when that is a MediaListener, then loads the
 * frame in the background. A tap writes the filter straight into clip.filter and reports it, and
 * dismiss releases the player and reports the close. loadFrames also serves EffectView's frame
 * strip.
 */
package com.bradalio.newvideo.creator.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.MainPlaybackController;
import app.editor.common.IndexHolder;
import app.editor.glide.BackgroundExecutor;
import app.editor.media.ClipItem;
import app.editor.media.MediaListener;
import app.editor.media.TimeRange;
import app.editor.model.FilterItem;
import app.editor.timeline.FilterClickListener;
import app.editor.timeline.Playable;
import app.editor.timeline.ScrollToPositionTask;
import app.util.FileUtil;

import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.lib.filter.gpu.GPUFilterType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The filter panel: the filters for the current clip, each with a frame of the clip and its name,
 * the clip's own one marked. It previews the clip on its own player.
 */
public class FilterView extends FrameLayout implements Playable {

    public interface Listener {
        void onFilterSelected(FilterItem item);

        void onFilterViewClosed();
    }

    private final ClipItem clip;
    private final List<FilterItem> items = new ArrayList<>();
    /**
     * Adapter position of the marked filter; it equals the filter's ordinal because items are
     * added in enum order.
     */
    private final IndexHolder selected = new IndexHolder();
    private Listener listener;
    private MainPlaybackController controller;
    private RecyclerView list;
    /**
     * One frame shared by every row; it stays null until the background load finishes, so rows
     * first bind with no image.
     */
    private Bitmap thumb;

    public FilterView(Context context, ClipItem clip) {
        super(context);
        this.clip = clip;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_filter, this, true);
        String[] names = getResources().getStringArray(R.array.filter_names);
        for (GPUFilterType type : GPUFilterType.values()) {
            // names is indexed by ordinal, so filter_names needs an entry for each enum value, in
            // the same order.
            items.add(new FilterItem(type, names[type.ordinal()]));
        }
        selected.position = clip.filter.ordinal();
        list = findViewById(R.id.filter_list);
        list.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        list.setAdapter(new FilterAdapter());
        // Posted to the list so it runs after init returns, bringing the selected row into view.
        list.post(new ScrollToPositionTask(this, list, selected));
        findViewById(R.id.filter_done).setOnClickListener(new FilterClickListener(this));

        // A player of its own holding this clip alone, released in dismiss; start, pause and
        // isPlaying need init to have run first.
        controller = new MainPlaybackController(getContext());
        controller.setMedia(Collections.singletonList(clip));
        if (getContext() instanceof MediaListener) {
            ((MediaListener) getContext()).onPlaybackReady(controller);
        }

        int size = getResources().getDimensionPixelSize(R.dimen.render_thumb_size);
        // Position in the source where the clip begins; a clip that isn't a TimeRange starts at 0.
        long start = clip instanceof TimeRange ? ((TimeRange) clip).startTime : 0;
        BackgroundExecutor.getInstance().execute(() -> {
            Bitmap frame = loadFrames(clip, new long[]{start}, size)[0];
            post(() -> {
                thumb = frame;
                // Rebinding every row shows the new frame in all of them.
                list.getAdapter().notifyDataSetChanged();
            });
        });
    }

    /** The done button: closes the panel. */
    public void handleClick() {
        dismiss();
    }

    public void dismiss() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // controller is null only when init never ran.
        if (controller != null) {
            controller.release();
        }
        if (listener != null) {
            listener.onFilterViewClosed();
        }
    }

    void select(int position) {
        FilterItem item = items.get(position);
        selected.position = position;
        // The clip is changed in place before the listener hears of it.
        clip.filter = item.filter;
        // Rebinds all rows so the old mark clears and the new one shows.
        list.getAdapter().notifyDataSetChanged();
        if (listener != null) {
            listener.onFilterSelected(item);
        }
    }

    @Override
    public void start() {
        controller.play();
    }

    @Override
    public void pause() {
        controller.pause();
    }

    @Override
    public boolean isPlaying() {
        return controller.isPlaying();
    }

    /**
     * Frames of the clip at {@code ms} into its source, scaled down to about {@code size} px; null
     * where they can't be read. Slow: call it off the main thread.
     */
    static Bitmap[] loadFrames(ClipItem clip, long[] ms, int size) {
        // One slot per requested time; any frame not read stays null.
        Bitmap[] frames = new Bitmap[ms.length];
        MediaMetadataRetriever retriever = null;
        try {
            // A clip whose mediaType is 1 takes the still-image path through BitmapFactory, so
            // every slot gets the same bitmap whatever the times.
            if (clip.mediaType == 1) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // This first pass reads only the image size and decodes no pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(clip.path, options);
                // Subsamples by the shorter side over size: a 4000×3000 image with size 200 gives
                // 15, and scale then brings the result's shorter side to size.
                options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / size);
                options.inJustDecodeBounds = false;
                java.util.Arrays.fill(frames, scale(BitmapFactory.decodeFile(clip.path, options), size));
            } else {
                retriever = new MediaMetadataRetriever();
                retriever.setDataSource(clip.path);
                for (int i = 0; i < ms.length; i++) {
                    // getFrameAtTime takes microseconds, hence ms * 1000; OPTION_CLOSEST_SYNC
                    // picks a sync frame near that time rather than the exact one.
                    frames[i] = scale(retriever.getFrameAtTime(ms[i] * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC), size);
                }
            }
        } catch (Exception e) {
            // A failure part-way keeps the frames read so far; the rest stay null.
            FileUtil.log("FilterView", "no frame of " + clip.path + ": " + e);
        } finally {
            if (retriever != null) {
                try {
                    // Errors from release are swallowed so they can't discard the frames already
                    // read.
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
        return frames;
    }

    private static Bitmap scale(Bitmap bitmap, int size) {
        // Only shrinks: a bitmap whose shorter side is already at most size is returned as it is.
        if (bitmap == null || Math.min(bitmap.getWidth(), bitmap.getHeight()) <= size) {
            return bitmap;
        }
        // For example, 1920×1080 with size 200 gives a factor of about 0.185 and a 356×200 result.
        float scale = (float) size / Math.min(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }

    class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ImageView image = holder.itemView.findViewById(R.id.filter_thumb);
            TextView name = holder.itemView.findViewById(R.id.filter_name);
            boolean current = position == selected.position;
            // Every row shows the same clip frame; the filter itself is not applied to it.
            image.setImageBitmap(thumb);
            image.setBackgroundResource(current ? R.color.render_selected : R.color.render_thumb);
            name.setText(items.get(position).name);
            name.setTextColor(getResources().getColor(current ? R.color.render_selected : R.color.text));
            // The position is read at click time, so it stays right if rows have moved since they
            // were bound.
            holder.itemView.setOnClickListener(v -> select(holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
