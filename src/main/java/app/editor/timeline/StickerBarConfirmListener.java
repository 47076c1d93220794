/*
 * Holds the VideoStickerBar it was created for and calls dismiss on it on every click, touching no
 * sticker state.
 */
package app.editor.timeline;

import android.view.View;

import com.bradalio.newvideo.creator.view.VideoStickerBar;

/**
 * Drop-down button: closes the sticker bar.
 */
public class StickerBarConfirmListener implements View.OnClickListener {

    public final VideoStickerBar stickerBar;

    public StickerBarConfirmListener(VideoStickerBar stickerBar) {
        this.stickerBar = stickerBar;
    }

    @Override
    public void onClick(View v) {
        stickerBar.dismiss();
    }
}
