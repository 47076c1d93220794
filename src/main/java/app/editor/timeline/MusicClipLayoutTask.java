/*
 * Places a music clip view's two trim handles from its stored ratios once the view has a width,
 * then reports the resulting range to its clip listener. Until the view has been measured, it
 * reposts the view's layout task every 50 ms.
 */
package app.editor.timeline;

import app.editor.audio.ProgressListener;
import com.bradalio.newvideo.creator.view.MusicClipView;

public class MusicClipLayoutTask implements Runnable {

    public final MusicClipView view;

    public MusicClipLayoutTask(final MusicClipView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (this.view.getWidth() > 0) {
            float height = this.view.getHeight();
            // Handle width scales with view height. For example, a scale of 0.5 on a 100 px tall
            // view gives 50 px.
            MusicClipView.setHandleWidth(this.view, (int) (MusicClipView.getHandleScale(this.view) * height));
            // The usable track is the width minus two handles. For example, a 500 px view with 50
            // px handles leaves 400 px, so leftRatio 0.25 gives 100 and rightRatio 0.75 gives 300
            // + 50 = 350.
            MusicClipView.setLeftX(this.view,
                    (int) ((this.view.getWidth() - MusicClipView.getHandleWidth(this.view) * 2) * this.view.leftRatio));
            float offset = this.view.getWidth() - MusicClipView.getHandleWidth(this.view) * 2;
            MusicClipView.setRightX(this.view,
                    (int) (offset * this.view.rightRatio + MusicClipView.getHandleWidth(this.view)));
            this.view.invalidate();
            int srcWidth = this.view.getWidth() - MusicClipView.getHandleWidth(this.view) * 2;
            if (MusicClipView.getClipListener(this.view) != null) {
                ProgressListener listener = MusicClipView.getClipListener(this.view);
                float curPos = MusicClipView.getLeftX(this.view);
                float totalWidth = srcWidth;
                // Subtracting the handle width undoes the offset added to right x. With the
                // numbers above, the listener gets 100/400 = 0.25 and 300/400 = 0.75.
                float endRatio = (MusicClipView.getRightX(this.view) - MusicClipView.getHandleWidth(this.view)) / totalWidth;
                listener.onRangeChanged(curPos / totalWidth, endRatio);
            }
        } else {
            // Reposts the view's own layout task, not this object.
            this.view.postDelayed(MusicClipView.getLayoutTask(this.view), 50L);
        }
    }
}
