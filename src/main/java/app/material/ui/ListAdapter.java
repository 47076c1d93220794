/*
 * Shows the downloaded sticker packs from a mutable list. Only a row's delete button takes clicks,
 * and it hands the pack to ItemCallback.confirmDelete. The list changes through remove, which
 * keeps RecyclerView in step with notifyItemRemoved. The icon comes from the pack's folder when
 * the callback reports the pack on disk, otherwise from the remote icon.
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

/** The downloaded sticker packs: icon, name and a delete button. */
public class ListAdapter extends RecyclerView.Adapter<ListAdapter.PackHolder> {

    public interface ItemCallback {
        void confirmDelete(BaseBean bean);

        boolean isDownloaded(BaseBean bean);

        String getItemPath(BaseBean bean);
    }

    public final List<StickerBean> stickers;
    public ItemCallback callback;

    public ListAdapter(List<StickerBean> stickers) {
        this.stickers = stickers;
    }

    /**
     * indexOf matches by equals and drops only the first match; a pack that is not in the list
     * changes nothing.
     */
    public void remove(StickerBean bean) {
        int position = stickers.indexOf(bean);
        if (position >= 0) {
            stickers.remove(position);
            // Notifying the single removal lets RecyclerView animate it and keeps later positions
            // in line with the list.
            notifyItemRemoved(position);
        }
    }

    public int size() {
        return stickers.size();
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    @Override
    public PackHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PackHolder(AppUtils.inflate(parent, R.layout.item_sticker_list, parent, false));
    }

    @Override
    public void onBindViewHolder(PackHolder holder, int position) {
        StickerBean bean = stickers.get(position);
        boolean downloaded = callback != null && callback.isDownloaded(bean);
        Glide.with(holder.itemView.getContext())
                .load(downloaded ? callback.getItemPath(bean) + "/icon.png" : bean.getStickerIcon())
                .into(holder.icon);
        holder.name.setText(bean.getName());
    }

    class PackHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView icon;
        final TextView name;

        PackHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.sticker_icon);
            name = itemView.findViewById(R.id.sticker_name);
            // The row itself takes no clicks; only the delete button does.
            itemView.findViewById(R.id.sticker_delete).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Taps are dropped while the holder is unbound (position -1) or no callback is set.
            if (position >= 0 && callback != null) {
                callback.confirmDelete(stickers.get(position));
            }
        }
    }
}
