/*
 * Records the left label's horizontal centre and moves the indicator, if present, so it is centred
 * on that point; label bounds read 0 before layout, so this must run after it.
 */
package app.editor.timeline;

import android.widget.TextView;

import com.bradalio.newvideo.creator.view.ClipView;

public class ClipLabelAlignTask implements Runnable {

    public final ClipView clipView;
    public final TextView label;

    public ClipLabelAlignTask(ClipView clipView, TextView label) {
        this.clipView = clipView;
        this.label = label;
    }

    @Override
    public void run() {
        ClipView.setLeftLabelX(clipView, (label.getLeft() + label.getRight()) / 2);

        if (ClipView.getIndicator(clipView) != null) {
            ClipView.getIndicator(clipView).setX(ClipView.getLeftLabelX(clipView) - ClipView.getIndicatorWidth(clipView) / 2.0F);
        }
    }
}
