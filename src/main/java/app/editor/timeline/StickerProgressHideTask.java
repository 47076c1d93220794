/*
 * Runnable that hides the sticker bar's progress layout with INVISIBLE rather than GONE, so it
 * keeps its place in the layout; the view must be a RelativeLayout.
 */
package app.editor.timeline;

import android.view.View;
import android.widget.RelativeLayout;

import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.view.VideoStickerBar;

public class StickerProgressHideTask implements Runnable {

    public final VideoStickerBar stickerBar;

    public StickerProgressHideTask(VideoStickerBar stickerBar) {
        this.stickerBar = stickerBar;
    }

    @Override
    public void run() {
        ((RelativeLayout) stickerBar.findViewById(R.id.sticker_progress)).setVisibility(View.INVISIBLE);
    }
}
