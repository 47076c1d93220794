/*
 * Keeps the clip duration and its floating label in step with the seek bar while it moves;
 * ClipSeekUpdateTask runs the same math once.
 */
package app.editor.timeline;

import android.widget.SeekBar;
import android.widget.TextView;

import com.bradalio.newvideo.creator.view.ClipView;

public class ClipSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final ClipView clipView;
    public final TextView label;

    public ClipSeekListener(ClipView clipView, TextView label) {
        this.clipView = clipView;
        this.label = label;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress is read as a percent of ten seconds and truncated: 55 gives 5.5, stored as 5.
        ClipView.setDurationSeconds(clipView, (int) (progress / 100.0f * 10));
        label.setText(ClipView.getDurationSeconds(clipView) + "s");

        float start = seekBar.getLeft() + seekBar.getPaddingLeft();
        float length = seekBar.getWidth() - seekBar.getPaddingStart() - seekBar.getPaddingEnd();
        // Centres the label over the thumb: with left 0, padding 20 and width 440, progress 50
        // gives 20 + 200 minus half the label width.
        float x = start + length * (seekBar.getProgress() / 100f) - label.getWidth() / 2f;

        label.setX(x);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
