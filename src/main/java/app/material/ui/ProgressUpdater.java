package app.material.ui;

import com.bradalio.newvideo.creator.material.MusicActivity;

public class ProgressUpdater implements Runnable {

    public final MusicActivity activity;

    public ProgressUpdater(MusicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (MusicActivity.getMediaPlayer(activity) != null) {
            int currentPosition = MusicActivity.getMediaPlayer(activity).getCurrentPosition();
            int duration = MusicActivity.getMediaPlayer(activity).getDuration();
            if (MusicActivity.getPlayingHolder(activity) != null) {
                // Progress is a percentage. A position of 30000 ms in a 120000 ms track gives 25.
                MusicActivity.getPlayingHolder(activity).seekBar.setProgress((int) (((float) currentPosition / duration) * 100));
            }
        }
        // Reposts the activity's progress runnable every 100 ms, whether or not a player exists.
        MusicActivity.getHandler(activity).postDelayed(MusicActivity.getProgressRunnable(activity), 100);
    }
}
