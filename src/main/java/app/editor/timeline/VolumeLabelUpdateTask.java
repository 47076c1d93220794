/*
 * Runnable that shows the seek bar's raw progress as the label text and centres the label over the
 * thumb, using the same placement as ClipSeekUpdateTask; the VolumeView argument is not kept.
 */
package app.editor.timeline;

import android.widget.SeekBar;
import android.widget.TextView;

import com.bradalio.newvideo.creator.view.VolumeView;

public class VolumeLabelUpdateTask implements Runnable {

    public final TextView label;
    public final SeekBar seekBar;

    public VolumeLabelUpdateTask(VolumeView volumeView, TextView label, SeekBar seekBar) {
        this.label = label;
        this.seekBar = seekBar;
    }

    @Override
    public void run() {
        label.setText("" + seekBar.getProgress());

        float start = seekBar.getLeft() + seekBar.getPaddingLeft();
        float length = seekBar.getWidth() - seekBar.getPaddingStart() - seekBar.getPaddingEnd();
        // For example, progress 25 on a 400-pixel track starting at 20 puts the label's centre at
        // 120.
        float x = start + length * (seekBar.getProgress() / 100f) - label.getWidth() / 2f;

        label.setX(x);
    }
}
