/*
 * Handles a tap on a music row by reading the bean at the holder's position. A track that is
 * already available is played or stopped, and one that is not yet available is downloaded.
 * Playback state lives in the activity (playingPath, playMusic, stopPlayback), and the row
 * selection lives in the adapter's selectedPosition.
 */
package app.material.ui;

import android.view.View;

import com.bradalio.newvideo.creator.material.MusicActivity;
import com.bradalio.newvideo.creator.material.bean.music.MusicBean;

import app.editor.glide.download.DownloadManager;
import app.util.AppUtils;

public class MusicItemClickListener implements View.OnClickListener {

    public final MusicActivity.MusicAdapter.MusicViewHolder holder;
    public final View view;

    public MusicItemClickListener(MusicActivity.MusicAdapter.MusicViewHolder holder, MusicActivity.MusicAdapter musicAdapter, View view) {
        this.holder = holder;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        int position = holder.getPosition();
        // Taps at a position outside the list, such as -1, do nothing.
        if (holder.adapter.musicBeans != null && position >= 0 && position < holder.adapter.musicBeans.size()) {
            MusicBean musicBean = holder.adapter.musicBeans.get(position);
            if (musicBean == null) {
                return;
            }
            String musicPath = holder.adapter.activity.getLocalMusicPath(musicBean);
            // A tap while this URL is already downloading is ignored, so one track never starts a
            // second download.
            if (DownloadManager.getInstance().isDownloading(musicBean.getMusicNetUrl())) {
                return;
            }
            if (holder.adapter.activity.isMusicAvailable(musicBean)) {
                if (musicPath.equals(holder.adapter.activity.playingPath)) {
                    holder.adapter.activity.stopPlayback();
                } else {
                    holder.adapter.activity.playMusic(musicPath);
                    // The previously selected row is refreshed so it drops its selected look; the
                    // tapped row is refreshed after this branch in either case.
                    int last = holder.adapter.selectedPosition;
                    holder.adapter.selectedPosition = position;
                    holder.adapter.refreshItem(last);
                }
                holder.adapter.refreshItem(position);
            } else {
                if (musicBean.getMaterial() != null) {
                    // The download is given a target built with withSuffix(musicPath, ".tmp") as
                    // well as the final musicPath, and it reports to the holder's progress
                    // listener.
                    DownloadManager.getInstance().download(true, view.getContext(), musicBean.getMaterial().getData_url(), AppUtils.withSuffix(musicPath, ".tmp"), musicPath, holder.progressListener);
                }
            }
        }
    }
}
