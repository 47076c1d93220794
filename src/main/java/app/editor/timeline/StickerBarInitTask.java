/*
 * Runnable that, when run, makes the VideoStickerBar refresh itself with its own context, so the
 * refresh can be deferred by posting.
 */
package app.editor.timeline;

import com.bradalio.newvideo.creator.view.VideoStickerBar;

public class StickerBarInitTask implements Runnable {

    public final VideoStickerBar stickerBar;

    public StickerBarInitTask(VideoStickerBar stickerBar) {
        this.stickerBar = stickerBar;
    }

    @Override
    public void run() {
        stickerBar.refresh(stickerBar.getContext());
    }
}
