/*
 * Runnable that applies the seek bar's current progress once: it stores the duration in whole
 * seconds and moves the duration label over the thumb.
 */
package app.editor.timeline;

import android.widget.SeekBar;
import android.widget.TextView;

import com.bradalio.newvideo.creator.view.ClipView;

public class ClipSeekUpdateTask implements Runnable {

    public final ClipView clipView;
    public final TextView label;
    public final SeekBar seekBar;

    public ClipSeekUpdateTask(ClipView clipView, SeekBar seekBar, TextView label) {
        this.clipView = clipView;
        this.seekBar = seekBar;
        this.label = label;
    }

    @Override
    public void run() {
        ClipView.setDurationSeconds(clipView, (int) (seekBar.getProgress() / 100.0f * 10));
        label.setText(ClipView.getDurationSeconds(clipView) + "s");

        // getLeft, getWidth and the label width are 0 before layout, so this must run after both
        // views are laid out.
        float start = seekBar.getLeft() + seekBar.getPaddingLeft();
        float length = seekBar.getWidth() - seekBar.getPaddingStart() - seekBar.getPaddingEnd();
        float x = start + length * (seekBar.getProgress() / 100f) - label.getWidth() / 2f;

        label.setX(x);
    }
}
