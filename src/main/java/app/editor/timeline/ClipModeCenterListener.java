/*
 * Switches the clip editor to mode 1: centres the indicator on the middle label, tells the clip
 * frame, and applies the fixed 0.25 to 0.75 range; clicking while already in mode 1 does nothing.
 */
package app.editor.timeline;

import android.view.View;

import com.bradalio.newvideo.creator.view.ClipView;

public class ClipModeCenterListener implements View.OnClickListener {

    public final ClipView clipView;

    public ClipModeCenterListener(ClipView clipView) {
        this.clipView = clipView;
    }

    @Override
    public void onClick(View v) {
        if (ClipView.getMode(clipView) != 1) {
            ClipView.moveIndicatorTo(clipView, ClipView.getCenterLabelX(clipView) - ClipView.getIndicatorWidth(clipView) / 2.0F);
            ClipView.setMode(clipView, 1);

            ClipView.getClipFrame(clipView).setClipMode(1);

            clipView.applyCenterRange(0.25f, 0.75f);
        }
    }
}
