/*
 * Moves the playing row's seek bar to the media player's position, then reschedules the activity's
 * progressRunnable 100 ms later.
 */
package app.material.ui;

import com.bradalio.newvideo.creator.material.MusicActivity;

public class ProgressUpdater implements Runnable {

    public final MusicActivity activity;

    public ProgressUpdater(MusicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.mediaPlayer != null) {
            int currentPosition = activity.mediaPlayer.getCurrentPosition();
            int duration = activity.mediaPlayer.getDuration();
            if (activity.playingHolder != null) {
                // The bar uses a 0 to 100 scale: 30000 of 120000 ms sets it to 25.
                activity.playingHolder.seekBar.setProgress((int) (((float) currentPosition / duration) * 100));
            }
        }
        // Reposts even when no player exists, so the loop keeps running.
        activity.handler.postDelayed(activity.progressRunnable, 100);
    }
}
