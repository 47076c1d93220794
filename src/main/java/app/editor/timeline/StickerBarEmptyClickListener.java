/*
 * Click listener that takes a VideoStickerBar but keeps no reference, and whose onClick runs no
 * code.
 */
package app.editor.timeline;

import android.view.View;

import com.bradalio.newvideo.creator.view.VideoStickerBar;

public class StickerBarEmptyClickListener implements View.OnClickListener {

    public StickerBarEmptyClickListener(VideoStickerBar stickerBar) {

    }

    @Override
    public void onClick(View v) {

    }
}
