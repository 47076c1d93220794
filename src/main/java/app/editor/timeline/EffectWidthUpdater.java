/*
 * Resizes an effect view's track so it fits a model's duration, then applies a scroll offset that
 * was held back until the width was known. It runs as a Runnable and reads and writes the track
 * state through static accessors on EffectView.
 */
package app.editor.timeline;

import android.view.ViewGroup;

import app.editor.util.UnitConverter;
import app.editor.media.EffectModel;
import app.util.FileUtil;
import com.bradalio.newvideo.creator.view.EffectView;

public class EffectWidthUpdater implements Runnable {

    public final EffectView effectView;
    public final EffectModel model;

    public EffectWidthUpdater(final EffectView effectView, final EffectModel model) {
        this.effectView = effectView;
        this.model = model;
    }

    @Override
    public void run() {
        ViewGroup.LayoutParams layoutParams = EffectView.getTrackLayout(this.effectView).getLayoutParams();
        float viewWidth = UnitConverter.toPixels(model.totalDuration);
        // The width is half the screen width plus the duration in pixels. For example, a 1080 px
        // screen and a 600 px duration give 540 + 600 = 1140.
        layoutParams.width = (int) (FileUtil.getScreenWidth(this.effectView.getContext()) / 2f + viewWidth);
        EffectView.getTrackLayout(this.effectView).setLayoutParams(layoutParams);
        EffectView.setTrackWidth(this.effectView, layoutParams.width);
        // The pending offset is read and zeroed before scrolling, so running again does not apply
        // it twice.
        int pos = EffectView.getPendingScrollX(this.effectView);
        EffectView.setPendingScrollX(this.effectView, 0);
        EffectView.getScrollContainer(this.effectView).scrollBy(pos, 0);
    }
}
