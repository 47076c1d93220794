/*
 * Applies a seek bar to a clip only when the user lets go, not on each progress change, and then
 * reports the change.
 */
package app.editor.timeline;

import android.widget.SeekBar;

import app.editor.media.ClipItem;
import app.editor.media.TimeRange;
import com.bradalio.newvideo.creator.view.SingleView;

public class SeekBarTouchListener implements SeekBar.OnSeekBarChangeListener {

    public final SingleView view;
    public final ClipItem clip;

    public SeekBarTouchListener(final SingleView view, final ClipItem clip) {
        this.view = view;
        this.clip = clip;

    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
    }

    /**
     * The speed becomes progress over max; for example, 50 of 100 gives 0.5. The clip must be a
     * TimeRange or the cast throws. The change listener then gets the view's selected index.
     */
    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
        ((TimeRange) this.clip).setSpeed((float) (seekBar.getProgress()) / (float) seekBar.getMax());
        if (SingleView.getChangeListener(this.view) != null) {
            SingleView.getChangeListener(this.view).onItemChanged(SingleView.getSelectedIndex(this.view));
        }
    }
}
