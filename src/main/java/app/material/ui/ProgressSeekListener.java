/*
 * Seeks the activity's media player only when the user releases a row's seek bar; changes during
 * the drag are ignored.
 */
package app.material.ui;

import android.widget.SeekBar;

import com.bradalio.newvideo.creator.material.MusicActivity;

public class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final MusicActivity.MusicAdapter.MusicViewHolder holder;

    public ProgressSeekListener(MusicActivity.MusicAdapter.MusicViewHolder holder, MusicActivity.MusicAdapter musicAdapter) {
        this.holder = holder;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The bar's progress becomes a fraction of the player's duration: 50 of 100 on a 200000 ms
        // track seeks to 100000 ms.
        float percent = ((float) seekBar.getProgress() / seekBar.getMax());
        if (holder.adapter.activity.mediaPlayer != null) {
            holder.adapter.activity.mediaPlayer.seekTo((int) (holder.adapter.activity.mediaPlayer.getDuration() * percent));
        }
    }
}
