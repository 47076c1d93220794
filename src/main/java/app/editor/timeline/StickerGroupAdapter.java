package app.editor.timeline;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.editor.glide.StickerManager;
import app.editor.model.StickerRes;
import app.util.AppUtils;
import com.bumptech.glide.Glide;
import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.element.MvStickerGroup;
import com.bradalio.newvideo.creator.utils.base.MvBaseRes;

import java.util.ArrayList;
import java.util.List;

public class StickerGroupAdapter extends RecyclerView.Adapter {

    public List<MvStickerGroup> groups = new ArrayList<>();
    public OnGroupSelectedListener listener;
    /**
     * Starts at 0, so the first group shows as selected before any tap. A value of -1 makes the
     * click listener skip redrawing an old row.
     */
    public int selectedIndex = 0;

    /**
     * A null context, manager or manager group list leaves the list empty.
     */
    public StickerGroupAdapter(Context context, StickerManager manager) {
        if (context != null && manager != null) {
            if (manager.groups != null) {
                this.groups.addAll(manager.groups);
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.groups.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {
        StickerGroupViewHolder groupHolder = (StickerGroupViewHolder) holder;
        if (this.groups != null) {
            // Hiding first clears an indicator that a
            // recycled holder may still show.
            groupHolder.indicator.setVisibility(View.GONE);
            if (pos == selectedIndex) {
                groupHolder.indicator.setVisibility(View.VISIBLE);
            }

            MvStickerGroup group = this.groups.get(pos);
            if (group != null) {
                // A group with no stickers gets no icon load.
                if (group.stickers != null && group.stickers.size() > 0) {
                    StickerRes resource = group.stickers.get(0);
                    String url = "";
                    if (resource.locationType == MvBaseRes.LocationType.ASSERT) {
                        if (group.iconPath != null) {
                            url = AppUtils.newBuilder("file:///android_asset/").append(group.iconPath).toString();
                        } else {
                            url = AppUtils.newBuilder("file:///android_asset/").append(resource.iconFileName).toString();
                        }
                    } else if (resource.locationType == MvBaseRes.LocationType.ONLINE) {
                        if (group.iconPath != null) {
                            url = group.iconPath;
                        } else {
                            url = resource.iconFileName;
                        }
                    }

                    // The URL chosen above is loaded into this row's icon view through the row's
                    // own context.
                    Glide.with(groupHolder.itemView.getContext()).load(url).into(groupHolder.icon);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = AppUtils.inflate(parent, R.layout.view_video_sticker_group_item, parent, false);
        return new StickerGroupViewHolder(view);
    }

    class StickerGroupViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public View indicator;

        public StickerGroupViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.video_sticker_group_icon);
            indicator = itemView.findViewById(R.id.video_sticker_indicator);
            // The listener reads the holder's adapter position at tap time, so it still matches
            // after rows shift.
            itemView.setOnClickListener(new StickerGroupClickListener(this, StickerGroupAdapter.this));
        }
    }

    /**
     * Callbacks of the sticker grids: a sticker picked at a position, a pack download started,
     * its progress (bytes so far of the whole), and its end (true on success).
     */
    public interface StickerActionListener {

        void onResourceSelected(final MvBaseRes resource, final int position);

        void onVisibilityChanged(final boolean visible);

        void onDownloadStart();

        void onRangeChanged(final int startValue, final int endValue);
    }

    public interface OnGroupSelectedListener {

        /**
         * Called with the tapped group's position before the selection indicator moves.
         */
        void onGroupSelected(final int position);
    }
}
