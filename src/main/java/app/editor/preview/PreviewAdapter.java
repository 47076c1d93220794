package app.editor.preview;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.glide.FrameModel;
import app.editor.media.ClipItem;
import app.editor.media.TimeRange;
import app.editor.util.UnitConverter;

import com.bradalio.newvideo.creator.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor's timeline: one thumbnail cell for every 3000 ms of each clip (the last one of a clip
 * as wide as what is left of it), UnitConverter.unitWidth pixels per full cell. A tap on a cell
 * reports its clip and the clip's index.
 */
public class PreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface Listener {
        void onMediaClick(ClipItem clip, int position);
    }

    /** The height of the timeline's centre pointer, in px; set with unitWidth. */
    public static int pointerHeight;

    public Listener listener;
    public final List<ClipItem> clips;
    /** Per cell: the clip's index, the cell's start in the clip (timeline ms) and its length. */
    public final List<long[]> cells = new ArrayList<>();

    public PreviewAdapter(List<ClipItem> clips) {
        this.clips = clips;
        for (int i = 0; clips != null && i < clips.size(); i++) {
            long length = clips.get(i).getPlayDuration();
            for (long start = 0; start < length; start += 3000) {
                cells.add(new long[]{i, start, Math.min(3000, length - start)});
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView cell = new ImageView(parent.getContext());
        cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.setBackgroundColor(ContextCompat.getColor(parent.getContext(), R.color.editor_cell));
        return new RecyclerView.ViewHolder(cell) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        long[] cell = cells.get(position);
        int index = (int) cell[0];
        ClipItem clip = clips.get(index);
        ImageView view = (ImageView) holder.itemView;
        view.setLayoutParams(new RecyclerView.LayoutParams((int) UnitConverter.toPixels(cell[2]), ViewGroup.LayoutParams.MATCH_PARENT));
        // A video cell shows the source frame at the cell's start: the trim start plus the cell's
        // time at the clip's speed.
        long sourceMs = 0;
        if (clip instanceof TimeRange) {
            TimeRange range = (TimeRange) clip;
            sourceMs = range.startTime + (long) (cell[1] * Math.max(range.speed, ClipItem.MIN_SPEED));
        }
        Glide.with(view).asBitmap().load(new FrameModel(clip.path, sourceMs)).into(view);
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onMediaClick(clip, index);
            }
        });
    }

    @Override
    public int getItemCount() {
        return cells.size();
    }
}
