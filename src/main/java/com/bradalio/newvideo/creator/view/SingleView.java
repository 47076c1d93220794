package com.bradalio.newvideo.creator.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bradalio.newvideo.creator.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.editor.glide.FrameModel;
import app.editor.media.ClipItem;
import app.editor.media.TimeRange;
import app.editor.timeline.Playable;
import app.editor.timeline.RecyclerScrollTask;
import app.editor.timeline.SeekBarTouchListener;
import app.editor.timeline.SingleViewApplyTask;
import app.editor.timeline.SingleViewInvalidateTask;
import app.editor.timeline.SingleViewPauseTask;
import app.editor.timeline.SingleViewPlayTask;
import app.editor.timeline.SingleViewRedrawTask;
import app.editor.timeline.SingleViewRefreshTask;
import app.editor.timeline.SingleViewResetTask;
import app.editor.timeline.SingleViewSelectTask;
import app.editor.timeline.SingleViewStopTask;
import app.editor.timeline.SingleViewSyncTask;

/**
 * The single-clip panel: the strip of the project's clips with the selected one marked, the speed
 * of a video clip, and delete, copy, swap with the next, flip, rotate, crop and trim. The selected
 * clip plays on the action listener (the editor's SingleEdit).
 */
public class SingleView extends FrameLayout implements Playable, View.OnClickListener {

    /** What the editor does for the panel. */
    public interface Listener {
        void onSingleViewClosed();

        void deleteMedia(ClipItem clip);

        void insertMediaAfter(ClipItem old, ClipItem added);

        void swapMedia(int a, int b);

        void seekToMedia(int index);

        void flipMedia();

        void rotateMedia();

        void showCropView();

        void showClipView();

        /** The clip's speed changed, and with it its length on the timeline. */
        void onMediaChanged(ClipItem clip);
    }

    /** Plays the selected clip. */
    public interface ActionListener {
        /** The clip's value (a video clip's speed) changed to {@code value}. */
        void apply(ClipItem clip, float value);

        void pause();

        void play();

        /** The panel closes. */
        void stop();

        /** The selected clip was changed in place: show it again. */
        void sync();

        void onItemSelected(ClipItem clip);

        boolean isPlaying();
    }

    /** Told when the value of the clip at {@code index} changed. */
    public interface ChangeListener {
        void onItemChanged(int index);
    }

    private Listener listener;
    private List<ClipItem> items = new ArrayList<>();
    private int selectedIndex = -1;
    private final ActionListener actionListener;
    /** A speed set on the bar: the editor and the player take it and the label shows it. */
    private final ChangeListener changeListener = index -> {
        if (listener != null) {
            listener.onMediaChanged(items.get(index));
        }
        post(new SingleViewApplyTask(this));
        post(new SingleViewRedrawTask(this));
    };
    private final RecyclerView list;
    private final View speedPanel;
    private final SeekBar speedBar;
    private final TextView speedLabel;

    public SingleView(Context context, SingleEdit edit) {
        super(context);
        actionListener = edit;
        inflate(context, R.layout.view_single, this);
        list = findViewById(R.id.single_list);
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(new StripAdapter());
        speedPanel = findViewById(R.id.single_speed_p);
        speedBar = findViewById(R.id.single_speed);
        speedLabel = findViewById(R.id.single_speed_value);
        for (int id : new int[]{R.id.single_delete, R.id.single_copy, R.id.single_swap, R.id.single_flip,
                R.id.single_rotate, R.id.single_crop, R.id.single_trim, R.id.single_close}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Shows {@code media} (the editor's list, which its edits change) with the clip at index selected. */
    public void setMedia(ArrayList<ClipItem> media, int index) {
        items = media;
        selectedIndex = index;
        refresh();
        post(new SingleViewResetTask(this));
        list.post(new RecyclerScrollTask(this, list, index));
        post(new SingleViewSelectTask(this));
    }

    /** Redraws the strip and shows the selected clip's speed. */
    public void refresh() {
        selectedIndex = Math.min(selectedIndex, items.size() - 1);
        list.getAdapter().notifyDataSetChanged();
        ClipItem clip = selectedIndex >= 0 ? items.get(selectedIndex) : null;
        speedPanel.setVisibility(clip instanceof TimeRange ? VISIBLE : GONE);
        if (clip instanceof TimeRange) {
            speedBar.setProgress(Math.round(clip.getValue() * speedBar.getMax()));
            speedBar.setOnSeekBarChangeListener(new SeekBarTouchListener(this, clip));
            speedLabel.setText(getResources().getString(R.string.single_speed, clip.getValue()));
        }
    }

    /** Selects the clip at index: the editor seeks to it and it plays here. */
    private void select(int index) {
        selectedIndex = index;
        if (listener != null) {
            listener.seekToMedia(index);
        }
        post(new SingleViewSelectTask(this));
        post(new SingleViewRefreshTask(this));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.single_close) {
            dismiss();
            return;
        }
        if (listener == null || selectedIndex < 0) {
            return;
        }
        ClipItem clip = items.get(selectedIndex);
        if (id == R.id.single_delete) {
            // The editor keeps the last clip; otherwise the next one (or the new last) is selected.
            listener.deleteMedia(clip);
            if (!items.contains(clip)) {
                post(() -> select(Math.min(selectedIndex, items.size() - 1)));
            }
        } else if (id == R.id.single_copy) {
            listener.insertMediaAfter(clip, clip.copy());
            post(new SingleViewInvalidateTask(this));
        } else if (id == R.id.single_swap) {
            final int index = selectedIndex;
            if (index + 1 < items.size()) {
                listener.swapMedia(index, index + 1);
                post(() -> select(index + 1));
            }
        } else if (id == R.id.single_flip) {
            listener.flipMedia();
            post(new SingleViewSyncTask(this));
        } else if (id == R.id.single_rotate) {
            listener.rotateMedia();
            post(new SingleViewSyncTask(this));
        } else if (id == R.id.single_crop) {
            listener.showCropView();
        } else if (id == R.id.single_trim) {
            listener.showClipView();
        }
    }

    public void dismiss() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        new SingleViewStopTask(this).run();
        if (listener != null) {
            listener.onSingleViewClosed();
        }
    }

    @Override
    public void start() {
        new SingleViewPlayTask(this).run();
    }

    @Override
    public void pause() {
        new SingleViewPauseTask(this).run();
    }

    @Override
    public boolean isPlaying() {
        return actionListener != null && actionListener.isPlaying();
    }

    public static ActionListener getActionListener(SingleView view) {
        return view.actionListener;
    }

    public static ChangeListener getChangeListener(SingleView view) {
        return view.changeListener;
    }

    public static int getSelectedIndex(SingleView view) {
        return view.selectedIndex;
    }

    public static List<ClipItem> getItems(SingleView view) {
        return view.items;
    }

    /** The strip: a frame of each clip and its length; a tap selects the clip. */
    private class StripAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View item = inflate(parent.getContext(), R.layout.item_single_clip, null);
            item.setLayoutParams(new RecyclerView.LayoutParams(getResources().getDimensionPixelSize(R.dimen.single_item_size),
                    getResources().getDimensionPixelSize(R.dimen.single_item_size)));
            RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(item) {
            };
            item.setOnClickListener(v -> {
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && position != selectedIndex) {
                    select(position);
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ClipItem clip = items.get(position);
            holder.itemView.setBackgroundColor(position == selectedIndex
                    ? ContextCompat.getColor(getContext(), R.color.clip_selected) : Color.TRANSPARENT);
            ((TextView) holder.itemView.findViewById(R.id.single_item_time))
                    .setText(String.format(Locale.US, "%.1fs", clip.getPlayDuration() / 1000f));
            Glide.with(holder.itemView).asBitmap()
                    .load(new FrameModel(clip.path, clip instanceof TimeRange ? ((TimeRange) clip).startTime : 0))
                    .into((ImageView) holder.itemView.findViewById(R.id.single_item_icon));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
