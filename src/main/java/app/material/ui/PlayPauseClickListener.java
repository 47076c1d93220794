/*
 * Toggles the activity's shared media player between pause and play, then updates the row's play
 * view to match.
 */
package app.material.ui;

import android.view.View;

import com.bradalio.newvideo.creator.material.MusicActivity;

public class PlayPauseClickListener implements View.OnClickListener {

    public final MusicActivity.MusicAdapter.MusicViewHolder holder;

    public PlayPauseClickListener(MusicActivity.MusicAdapter.MusicViewHolder holder, MusicActivity.MusicAdapter musicAdapter) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (holder.adapter.activity.mediaPlayer != null) {
            if (holder.adapter.activity.mediaPlayer.isPlaying()) {
                holder.adapter.activity.pauseMusic();
            } else {
                holder.adapter.activity.startMusic();
            }
            // The playing state is read back from the player after the toggle, so the icon follows
            // the real outcome.
            holder.playView.setSelected(holder.adapter.activity.mediaPlayer.isPlaying());
        }
    }
}
