/*
 * Switches the clip editor to mode 2 unless already there: the indicator is centred on the right
 * label, the clip frame gets the mode, and a 0.5 split ratio is applied.
 */
package app.editor.timeline;

import android.view.View;

import com.bradalio.newvideo.creator.view.ClipView;

public class ClipModeRightListener implements View.OnClickListener {

    public final ClipView clipView;

    public ClipModeRightListener(ClipView clipView) {
        this.clipView = clipView;
    }

    @Override
    public void onClick(View v) {
        if (ClipView.getMode(clipView) != 2) {
            ClipView.moveIndicatorTo(clipView, ClipView.getRightLabelX(clipView) - ClipView.getIndicatorWidth(clipView) / 2.0F);
            ClipView.setMode(clipView, 2);

            ClipView.getClipFrame(clipView).setClipMode(2);

            clipView.applySplitRatio(0.5f);
        }
    }
}
