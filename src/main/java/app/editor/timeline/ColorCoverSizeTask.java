/*
 * Copies the cover view's measured width and height into its stored size; measured values are 0
 * until measuring, so it must run after a layout pass.
 */
package app.editor.timeline;

import com.bradalio.newvideo.creator.view.ColorCoverView;

public class ColorCoverSizeTask implements Runnable {

    public final ColorCoverView coverView;

    public ColorCoverSizeTask(ColorCoverView coverView) {
        this.coverView = coverView;
    }

    @Override
    public void run() {
        ColorCoverView.setCoverWidth(coverView, coverView.getMeasuredWidth());
        ColorCoverView.setCoverHeight(coverView, coverView.getMeasuredHeight());
    }
}
