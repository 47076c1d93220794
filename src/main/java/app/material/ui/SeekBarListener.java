/*
 * Seeks the preview player when the user releases a track's seek bar, scaling the bar's progress
 * to the player's duration.
 */
package app.material.ui;

import android.widget.SeekBar;

public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final MusicFragment.MusicAdapter.MusicViewHolder holder;

    public SeekBarListener(MusicFragment.MusicAdapter.MusicViewHolder viewHolder, MusicFragment.MusicAdapter adapter) {
        this.holder = viewHolder;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Only the end of a drag seeks. A progress of 50 out of 100 with a duration of 180000 ms
        // seeks to 90000 ms.
        float rate = (float) seekBar.getProgress() / seekBar.getMax();
        // With no player loaded, the drag has no effect.
        if (MusicFragment.getPlayer(holder.adapter.fragment) != null) {
            MusicFragment.getPlayer(holder.adapter.fragment).seekTo((int) (rate * MusicFragment.getPlayer(holder.adapter.fragment).getDuration()));
        }
    }
}
