/*
 * A tap on a music row: a song already on disk is stopped if it is the one playing, or else
 * started, and the selection highlight moves to its row. A song not yet on disk is downloaded,
 * with the holder's download listener told of progress. Taps on a row whose download is running,
 * or on a row no longer in the list, do nothing.
 */
package app.material.ui;

import android.view.View;

import com.bradalio.newvideo.creator.material.bean.music.MusicBean;

import app.editor.glide.download.DownloadManager;
import app.util.AppUtils;

/**
 * MusicFragment's twin of MusicItemClickListener: a row tap plays or stops a song on disk, or
 * downloads one that is not.
 */
public class MusicRowClickListener implements View.OnClickListener {

    public final MusicFragment.MusicAdapter.MusicViewHolder holder;
    public final View view;

    public MusicRowClickListener(MusicFragment.MusicAdapter.MusicViewHolder holder, MusicFragment.MusicAdapter adapter, View view) {
        this.holder = holder;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // The position can be -1 while the row is removed or rebound; the bounds check below drops
        // such taps.
        int position = holder.getAdapterPosition();
        MusicFragment fragment = holder.adapter.fragment;
        if (holder.adapter.musics != null && position >= 0 && position < holder.adapter.musics.size()) {
            MusicBean musicBean = holder.adapter.musics.get(position);
            if (musicBean == null || DownloadManager.getInstance().isDownloading(musicBean.getMusicNetUrl())) {
                return;
            }
            String musicPath = fragment.getSavePath(musicBean);
            if (fragment.isDownloaded(musicBean)) {
                // Tapping the row that is already playing stops it instead of restarting it.
                if (musicPath.equals(MusicFragment.getPlayingPath(fragment))) {
                    MusicFragment.releasePlayerOf(fragment);
                } else {
                    MusicFragment.startPlaying(fragment, musicPath);
                    // Both the old and the new selected rows are redrawn so the old one loses its
                    // highlight; -1 means no row was selected.
                    int last = holder.adapter.selectedIndex;
                    holder.adapter.selectedIndex = position;
                    if (last >= 0) {
                        holder.adapter.notifyItemChanged(last);
                    }
                }
                holder.adapter.notifyItemChanged(position);
            } else if (musicBean.getMaterial() != null) {
                // The data URL is fetched into the save path with ".tmp" appended, and the plain
                // save path is passed as well.
                DownloadManager.getInstance().download(true, view.getContext(), musicBean.getMaterial().getData_url(), AppUtils.withSuffix(musicPath, ".tmp"), musicPath, holder.downloadListener);
            }
        }
    }
}
