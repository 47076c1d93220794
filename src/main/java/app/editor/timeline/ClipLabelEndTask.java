/*
 * Stores the right label's midpoint in ClipView so ClipModeRightListener can centre the indicator
 * on it; it reads laid-out bounds, so it must run after layout.
 */
package app.editor.timeline;

import android.widget.TextView;

import com.bradalio.newvideo.creator.view.ClipView;

public class ClipLabelEndTask implements Runnable {

    public final ClipView clipView;
    public final TextView label;

    public ClipLabelEndTask(ClipView clipView, TextView label) {
        this.clipView = clipView;
        this.label = label;
    }

    @Override
    public void run() {
        ClipView.setRightLabelX(clipView, (label.getLeft() + label.getRight()) / 2);
    }
}
