/*
 * Relays download events for one online sticker pack to the sticker bar's group listener, which
 * each handler reaches through the clicked holder's adapter listener cast to
 * VideoStickerBar.StickerPagerAdapter; that listener must be such an adapter. Start, progress and
 * failure are forwarded as they are, and every handler skips the call when groupListener is null.
 */
package app.editor.timeline;

import app.editor.glide.download.DownloadCallback;
import app.editor.glide.download.DownloadManager;

import com.bradalio.newvideo.creator.material.bean.sticker.StickerBean;
import com.bradalio.newvideo.creator.view.VideoStickerBar;

public class StickerDownloadCallback extends DownloadCallback {

    public final StickerItemClickListener parent;
    public final StickerBean bean;

    public StickerDownloadCallback(StickerItemClickListener parent, StickerBean bean) {
        this.parent = parent;
        this.bean = bean;
    }

    @Override
    public void onProgress(int progress, int total) {
        StickerAdapter.StickerListener listener = parent.holder.adapter.listener;
        StickerGroupAdapter.StickerActionListener groupListener = ((VideoStickerBar.StickerPagerAdapter) listener).groupListener;
        if (groupListener != null) {
            // Progress and total are passed on unchanged as a range, such as 512 and 2048.
            groupListener.onRangeChanged(progress, total);
        }
    }

    @Override
    public void onFailure() {
        StickerAdapter.StickerListener listener = parent.holder.adapter.listener;
        StickerGroupAdapter.StickerActionListener groupListener = ((VideoStickerBar.StickerPagerAdapter) listener).groupListener;
        if (groupListener != null) {
            groupListener.onVisibilityChanged(false);
        }
    }

    @Override
    public void onStart() {
        StickerAdapter.StickerListener listener = parent.holder.adapter.listener;
        StickerGroupAdapter.StickerActionListener groupListener = ((VideoStickerBar.StickerPagerAdapter) listener).groupListener;
        if (groupListener != null) {
            groupListener.onDownloadStart();
        }
    }

    @Override
    public void onSuccess() {
        // On success the sticker is recorded in the database in the background, then its icon is
        // downloaded, with a .icon.tmp working path, to icon.png inside the sticker folder, with
        // no callback.
        parent.holder.adapter.saveSticker(bean);
        DownloadManager.getInstance().download(true, parent.holder.adapter.context, bean.getStickerIcon(),
                parent.holder.adapter.getStickerPath(bean) + ".icon.tmp",
                parent.holder.adapter.getStickerPath(bean) + "/icon.png", null);
        StickerAdapter.StickerListener listener = parent.holder.adapter.listener;
        StickerGroupAdapter.StickerActionListener groupListener = ((VideoStickerBar.StickerPagerAdapter) listener).groupListener;
        if (groupListener != null) {
            // The bar is told true here, mirroring the false sent on failure.
            groupListener.onVisibilityChanged(true);
        }
    }
}
