/*
 * Shows one row per GIF group. Each bind sets the group's name and gives the row's grid a fresh
 * GifItemAdapter over that group's GIFs, and every one of those adapters shares the single
 * download listener. Every holder owns a four-column grid with nested scrolling turned off.
 */
package app.material.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.material.bean.gif.GIFBean;
import com.bradalio.newvideo.creator.material.bean.gif.GIFGroupBean;

import java.util.List;

/** The store's GIF page: one row per group, its name over a grid of its GIFs. */
public class GifGroupAdapter extends RecyclerView.Adapter<GifGroupAdapter.GroupHolder> {
    public final List<GIFGroupBean> groups;
    public final GifItemAdapter.MediaDownloadListener<GIFBean> listener;

    public GifGroupAdapter(List<GIFGroupBean> groups, GifItemAdapter.MediaDownloadListener<GIFBean> listener) {
        this.groups = groups;
        this.listener = listener;
    }

    public List<GIFGroupBean> getGroups() {
        return groups;
    }

    @Override
    public int getItemCount() {
        // groups must not be null; GifResponseTask only builds this adapter with a non-empty list.
        return groups.size();
    }

    @Override
    public GroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GroupHolder(AppUtils.inflate(parent, R.layout.item_gif_group, parent, false));
    }

    @Override
    public void onBindViewHolder(GroupHolder holder, int position) {
        GIFGroupBean group = groups.get(position);
        holder.name.setText(group.getName());
        // A new inner adapter per bind means a recycled row never keeps the GIFs of the group it
        // showed before.
        holder.list.setAdapter(new GifItemAdapter(group.getConf(), listener));
    }

    static class GroupHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final RecyclerView list;

        GroupHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.gif_group_name);
            list = itemView.findViewById(R.id.gif_group_list);
            list.setLayoutManager(new GridLayoutManager(itemView.getContext(), 4));
            list.setNestedScrollingEnabled(false);
        }
    }
}
