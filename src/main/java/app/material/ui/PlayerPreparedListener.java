/*
 * When the fragment's player is prepared, resumes it through MusicFragment's static resumePlayer
 * and, if a holder is playing, selects its play button.
 */
package app.material.ui;

import android.media.MediaPlayer;

public class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {

    public final MusicFragment owner;

    public PlayerPreparedListener(MusicFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        MusicFragment.resumePlayer(owner);
        if (MusicFragment.getPlayingHolder(owner) != null) {
            MusicFragment.getPlayingHolder(owner).playButton.setSelected(true);
        }
    }
}
