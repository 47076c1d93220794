/*
 * Switches the clip editor to mode 0 unless already there: the indicator is centred on the left
 * label (its x minus half the indicator width) and the clip frame is told the mode.
 */
package app.editor.timeline;

import android.view.View;

import com.bradalio.newvideo.creator.view.ClipView;

public class ClipModeLeftListener implements View.OnClickListener {

    public final ClipView clipView;

    public ClipModeLeftListener(ClipView clipView) {
        this.clipView = clipView;
    }

    @Override
    public void onClick(View v) {
        if (ClipView.getMode(clipView) != 0) {
            ClipView.moveIndicatorTo(clipView, ClipView.getLeftLabelX(clipView) - ClipView.getIndicatorWidth(clipView) / 2.0F);
            ClipView.setMode(clipView, 0);

            ClipView.getClipFrame(clipView).setClipMode(0);

            // Mode 0 restores the stored clip start and end rather than a fixed ratio like modes 1
            // and 2.
            clipView.applyClipRange(ClipView.getClipStart(clipView), ClipView.getClipEnd(clipView));
        }
    }
}
