/*
 * Handles a tap on a sticker cell. Local groups hand the tapped StickerRes straight to the bar's
 * group listener. Online groups first check whether the pack's folder exists, then either start a
 * download-and-unzip or point the resource at its unpacked image and select it. A tap that starts
 * a download selects nothing, so the sticker is selected only on a later tap.
 */
package app.editor.timeline;

import android.text.TextUtils;
import android.view.View;

import app.editor.glide.download.DownloadManager;
import app.editor.model.OnlineStickerGroup;
import app.editor.model.StickerRes;
import app.util.AppUtils;

import com.bradalio.newvideo.creator.element.MvStickerGroup;
import com.bradalio.newvideo.creator.material.bean.sticker.StickerBean;
import com.bradalio.newvideo.creator.view.VideoStickerBar;

public class StickerItemClickListener implements View.OnClickListener {

    public final StickerAdapter.StickerViewHolder holder;

    public StickerItemClickListener(StickerAdapter.StickerViewHolder holder, StickerAdapter adapter) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        int position = holder.getAdapterPosition();
        // The tap is ignored unless the position is below the list size and the adapter listener
        // is set, since that listener is cast below.
        if (holder.adapter.group != null && holder.adapter.group.stickers != null && holder.adapter.group.stickers.size() > 0 && position < holder.adapter.group.stickers.size()
                && holder.adapter.listener != null) {
            if (holder.adapter.group.groupType != MvStickerGroup.StickerGroupType.ONLINE) {
                StickerRes stickerResource = holder.adapter.group.stickers.get(position);
                StickerGroupAdapter.StickerActionListener groupListener = ((VideoStickerBar.StickerPagerAdapter) holder.adapter.listener).groupListener;
                if (groupListener != null) {
                    groupListener.onResourceSelected(stickerResource, position);
                }
            } else {


                StickerBean bean = ((OnlineStickerGroup) holder.adapter.group).stickerBean;
                String path = holder.adapter.getStickerPath(bean);
                boolean hasDownload = false;
                if (!TextUtils.isEmpty(path)) {
                    if (bean != null) {
                        // An existing path is taken to mean the pack was already downloaded and
                        // unpacked.
                        hasDownload = AppUtils.fileExists(path);
                    }
                }
                if (!hasDownload) {
                    // A pack whose zip is already downloading is not requested again, so repeat
                    // taps during a download do nothing.
                    if (bean != null && !DownloadManager.getInstance().isDownloading(bean.getZIPPath())) {

                        // Paths derive from one base: base.tmp while downloading, base.zip when
                        // saved, and base itself as the unzip folder.
                        DownloadManager.getInstance().downloadAndUnzip(true, holder.adapter.context, bean.getZIPPath(), holder.adapter.getStickerPath(bean) + ".tmp", holder.adapter.getStickerPath(bean) + ".zip", holder.adapter.getStickerPath(bean), new StickerDownloadCallback(this, bean));

                    }
                } else {
                    StickerRes stickerResource = holder.adapter.group.stickers.get(position);
                    // Images in the pack are numbered from 1, so position 0 maps to base/1.png and
                    // position 4 to base/5.png.
                    stickerResource.path = holder.adapter.getStickerPath(bean) + "/" + (position + 1) + ".png";
                    StickerGroupAdapter.StickerActionListener groupListener = ((VideoStickerBar.StickerPagerAdapter) holder.adapter.listener).groupListener;
                    if (groupListener != null) {
                        groupListener.onResourceSelected(stickerResource, position);
                    }
                }

            }


        }
    }
}
