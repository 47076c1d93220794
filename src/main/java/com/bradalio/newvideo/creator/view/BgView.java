/*
 * Offers the preview and export frame-ratio presets as a horizontal list. The constructor finds
 * the preset nearest the current ratio and posts a task that selects it. The done and cancel
 * buttons get listener objects built with this panel, and the static getters give code outside the
 * panel its listener, chosen ratio and adapter. dismiss removes the panel and notifies
 * onBgViewClosed.
 */
package com.bradalio.newvideo.creator.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.timeline.BgViewClickListener;
import app.editor.timeline.BgViewDismissListener;
import app.editor.timeline.BgViewSelectTask;

import com.bradalio.newvideo.creator.R;

/** The ratio panel: the frame ratio (w/h) presets of the preview and the export. */
public class BgView extends FrameLayout {

    public interface Listener {
        void onRatioSelected(float ratio);

        void onBgViewClosed();
    }

    /** The presets as w/h; -1 is the clip's own ratio. */
    static final float[] RATIOS = {-1f, 1f, 4f / 5, 16f / 9, 9f / 16, 3f / 4, 4f / 3};
    /**
     * Matches RATIOS index for index; the null entry is shown as the bg_original string.
     */
    static final String[] LABELS = {null, "1:1", "4:5", "16:9", "9:16", "3:4", "4:3"};

    private Listener listener;
    private final RatioAdapter adapter = new RatioAdapter();

    public BgView(Context context, float ratio) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_bg, this, true);
        RecyclerView list = findViewById(R.id.bg_ratio_list);
        list.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        list.setAdapter(adapter);
        ((TextView) findViewById(R.id.panel_title)).setText(R.string.bg_title);
        findViewById(R.id.panel_done).setOnClickListener(new BgViewClickListener(this));
        findViewById(R.id.panel_cancel).setOnClickListener(new BgViewDismissListener(this));
        // The search starts at 1 so the -1 entry is never matched; with no preset within 0.01,
        // index 0 (the clip's own ratio) is used. Example: 0.5625 matches 9/16 at index 4.
        int index = 0;
        for (int i = 1; i < RATIOS.length; i++) {
            if (Math.abs(RATIOS[i] - ratio) < 0.01f) {
                index = i;
                break;
            }
        }
        // Until this posted task runs, selected stays -1, and getSelectedValue returns -1.
        post(new BgViewSelectTask(this, index));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Closes the panel. */
    public void dismiss() {
        // If the panel has no parent, removal is skipped but onBgViewClosed is still called.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (listener != null) {
            listener.onBgViewClosed();
        }
    }

    public static Listener getListener(BgView v) {
        return v.listener;
    }

    /** The chosen preset's ratio; -1 for the clip's own ratio. */
    public static float getSelectedValue(BgView v) {
        // Both "nothing selected" and index 0 give -1.
        return v.adapter.selected < 0 ? -1f : RATIOS[v.adapter.selected];
    }

    public static RatioAdapter getAdapter(BgView v) {
        return v.adapter;
    }

    /** The presets; a tap selects one. */
    public static class RatioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * -1 while no preset is selected.
         */
        public int selected = -1;

        public void setSelectedPosition(int position) {
            int old = selected;
            selected = position;
            // Only the old row and the new row are redrawn; there is no old row to redraw while
            // nothing was selected.
            if (old >= 0) {
                notifyItemChanged(old);
            }
            notifyItemChanged(position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bg_ratio, parent, false);
            return new RecyclerView.ViewHolder(item) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
            TextView item = (TextView) holder.itemView;
            item.setText(LABELS[position] != null ? LABELS[position] : item.getContext().getString(R.string.bg_original));
            item.setBackgroundResource(position == selected ? R.color.panel_selected : R.color.panel_item);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the tap happens, so the row selected is the one
                    // tapped now, not the one bound earlier.
                    setSelectedPosition(holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return RATIOS.length;
        }
    }
}
