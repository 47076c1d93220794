/*
 * Handles a tap on a GIF cell. A GIF already on disk is reported with its path and group name; a
 * missing one is downloaded. Taps on rows with no position or no local path, or whose image is
 * already downloading, do nothing.
 */
package app.editor.timeline;

import android.text.TextUtils;
import android.view.View;

import app.editor.glide.download.DownloadManager;
import app.util.AppUtils;
import com.bradalio.newvideo.creator.material.bean.gif.GIFBean;
import com.bradalio.newvideo.creator.view.VideoGifBar;

public class GifItemClickListener implements View.OnClickListener {

    public final GifItemAdapter.GifItemViewHolder holder;
    public final GifItemAdapter adapter;

    public GifItemClickListener(final GifItemAdapter.GifItemViewHolder holder, final GifItemAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(final View v) {
        int pos = this.holder.getAdapterPosition();
        if (this.adapter.group != null && pos >= 0 && pos < this.adapter.group.getConf().size()) {
            GIFBean gifBean = this.adapter.group.getConf().get(pos);
            String path = this.adapter.getLocalPath(gifBean);
            if (this.adapter.context != null && !TextUtils.isEmpty(path)) {
                // A tap while the same image is downloading is ignored, so the download is never
                // started twice.
                if (!DownloadManager.getInstance().isDownloading(gifBean.getImage())) {
                    if (this.adapter.isDownloaded(gifBean)) {
                        if (this.adapter.listener != null) {
                            String groupName = this.adapter.group.getName();
                            // The adapter's listener must be a VideoGifBar.GifPagerAdapter; any
                            // other type throws ClassCastException here.
                            GifGroupAdapter.OnGifSelectedListener selectedListener =
                                    ((VideoGifBar.GifPagerAdapter) this.adapter.listener).listener;
                            if (selectedListener != null) {
                                selectedListener.onGifSelected(path, groupName);
                            }
                        }
                    } else {
                        // DownloadManager receives both the .tmp path and the final path.
                        String temp = AppUtils.withSuffix(path, ".tmp");
                        // This must be set before download so that onSuccess saves this row and
                        // onFailure redraws it.
                        this.holder.callback.position = pos;
                        DownloadManager.getInstance().download(true, this.adapter.context, gifBean.getImage(), temp, path, this.holder.callback);
                    }
                }
            }
        }
    }
}
