/*
 * Once the activity's media player is prepared, starts playback through the activity and, if a row
 * is playing, marks that row's play view as selected.
 */
package app.material.ui;

import android.media.MediaPlayer;

import com.bradalio.newvideo.creator.material.MusicActivity;

public class MusicPreparedListener implements MediaPlayer.OnPreparedListener {

    public final MusicActivity activity;

    public MusicPreparedListener(MusicActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        activity.startMusic();
        if (activity.playingHolder != null) {
            activity.playingHolder.playView.setSelected(true);
        }
    }
}
