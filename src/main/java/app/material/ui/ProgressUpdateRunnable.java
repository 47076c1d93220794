/*
 * Reads the fragment's player and sets the playing row's bar to the share played, as a percentage.
 * It then reposts the fragment's progress runnable on its handler 100 ms later, so it repeats
 * whether or not a player exists.
 */
package app.material.ui;

/** MusicFragment's twin of ProgressUpdater: moves the playing row's seek bar every 100 ms. */
public class ProgressUpdateRunnable implements Runnable {

    public final MusicFragment fragment;

    public ProgressUpdateRunnable(MusicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (MusicFragment.getPlayer(fragment) != null) {
            int currentPosition = MusicFragment.getPlayer(fragment).getCurrentPosition();
            int duration = MusicFragment.getPlayer(fragment).getDuration();
            if (MusicFragment.getPlayingHolder(fragment) != null) {
                // For example, 30000 ms played of 120000 gives 0.25 × 100 = 25.
                MusicFragment.getPlayingHolder(fragment).progressBar.setProgress((int) (((float) currentPosition / duration) * 100));
            }
        }
        MusicFragment.getHandler(fragment).postDelayed(MusicFragment.getProgressRunnable(fragment), 100);
    }
}
