/*
 * Lists GIF groups as a row of icons and marks the selected row with an indicator. The constructor
 * copies the loader's groups once, so later changes in the loader are not seen here. Taps go
 * through GroupClickListener, which reports the position to selectListener, moves selectedIndex
 * and redraws the old and new rows.
 */
package app.editor.timeline;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.editor.glide.GifGroupLoader;
import app.util.AppUtils;
import com.bumptech.glide.Glide;
import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.material.bean.gif.GIFBean;
import com.bradalio.newvideo.creator.material.bean.gif.GIFGroupBean;

import java.util.ArrayList;
import java.util.List;

public class GifGroupAdapter extends RecyclerView.Adapter {

    public List<GIFGroupBean> groups = new ArrayList<>();
    public OnIndexSelectListener selectListener;
    /**
     * Starts at 0, so the first group shows as selected before any tap. GroupClickListener skips
     * redrawing the old row only when this is -1.
     */
    public int selectedIndex = 0;

    /**
     * With a null context, loader or loader group list, the adapter stays empty. The context is
     * not used otherwise.
     */
    public GifGroupAdapter(Context context, GifGroupLoader loader) {
        if (context != null && loader != null) {
            if (loader.groups != null) {
                this.groups.addAll(loader.groups);
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.groups.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {
        GroupViewHolder groupHolder = (GroupViewHolder) holder;
        if (this.groups != null) {
            // Hiding first clears an indicator that a
            // recycled holder may still show.
            groupHolder.indicator.setVisibility(View.GONE);
            if (pos == selectedIndex) {
                groupHolder.indicator.setVisibility(View.VISIBLE);
            }

            GIFGroupBean groupBean = this.groups.get(pos);
            if (groupBean != null) {
                // A group with no GIFs gets no icon load.
                if (groupBean.getConf() != null && groupBean.getConf().size() > 0) {
                    GIFBean bean = groupBean.getConf().get(0);
                    String url = "";
                    // The group's own icon wins. Without it, the first GIF's icon file name is
                    // used as the URL.
                    if (groupBean.getIcon() != null) {
                        url = groupBean.getIcon();
                    } else {
                        url = bean.getIconFileName();
                    }

                    Glide.with(groupHolder.itemView.getContext()).load(url).into(groupHolder.icon);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = AppUtils.inflate(parent, R.layout.view_video_gif_group_item, parent, false);
        return new GroupViewHolder(view);
    }

    /**
     * Receives the position of the tapped group.
     */
    public interface OnIndexSelectListener {

        void onIndexSelected(final int selectedIndex);
    }

    /**
     * Receives a chosen GIF's local path and a name. GifItemClickListener passes the group's name.
     */
    public interface OnGifSelectedListener {

        void onGifSelected(final String path, final String name);
    }

    class GroupViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public View indicator;

        public GroupViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.video_gif_group_icon);
            indicator = itemView.findViewById(R.id.video_gif_indicator);

            // Each holder gets its own listener, which reads the holder's adapter position at tap
            // time.
            itemView.setOnClickListener(new GroupClickListener(this, GifGroupAdapter.this));
        }
    }
}
