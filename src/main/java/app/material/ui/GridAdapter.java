/*
 * Binds each sticker pack to a cell and asks the optional ItemCallback whether the pack is on
 * disk. A downloaded pack shows its local icon.png and the mark, and any other pack shows the
 * remote icon. Without a callback every cell looks undownloaded and taps do nothing.
 */
package app.material.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.material.bean.BaseBean;
import com.bradalio.newvideo.creator.material.bean.sticker.StickerBean;
import com.bumptech.glide.Glide;

import java.util.List;

/** The store's sticker packs in a grid: banner, name and a mark once on disk; a tap opens the pack. */
public class GridAdapter extends RecyclerView.Adapter<GridAdapter.PackHolder> {

    /**
     * getItemPath returns the pack's folder, to which the bind appends /icon.png.
     */
    public interface ItemCallback {
        boolean isDownloaded(BaseBean bean);

        String getItemPath(BaseBean bean);
    }

    public final List<StickerBean> stickers;
    /**
     * Set after construction; it may stay null.
     */
    public ItemCallback callback;

    public GridAdapter(List<StickerBean> stickers) {
        this.stickers = stickers;
    }

    @Override
    public int getItemCount() {
        // stickers must not be null.
        return stickers.size();
    }

    @Override
    public PackHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PackHolder(AppUtils.inflate(parent, R.layout.item_sticker_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(PackHolder holder, int position) {
        StickerBean bean = stickers.get(position);
        // With a null callback, short-circuiting skips both calls and downloaded is false.
        boolean downloaded = callback != null && callback.isDownloaded(bean);
        Glide.with(holder.itemView.getContext())
                .load(downloaded ? callback.getItemPath(bean) + "/icon.png" : bean.getStickerIcon())
                .into(holder.banner);
        holder.name.setText(bean.getName());
        holder.mark.setVisibility(downloaded ? View.VISIBLE : View.GONE);
    }

    class PackHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView banner;
        final TextView name;
        final View mark;

        PackHolder(View itemView) {
            super(itemView);
            banner = itemView.findViewById(R.id.sticker_banner);
            name = itemView.findViewById(R.id.sticker_name);
            mark = itemView.findViewById(R.id.sticker_mark);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // The instanceof test also fails on null, so only a StickerFragment callback opens the
            // detail; position -1 means the holder is unbound.
            if (position >= 0 && callback instanceof StickerFragment) {
                ((StickerFragment) callback).openDetail(stickers.get(position));
            }
        }
    }
}
