package app.editor;

import com.bradalio.newvideo.creator.MainActivity;

/**
 * Swaps two clips in the player, so that its order follows the list's. Both indices are fixed
 * when the runnable is created.
 */
public class MainSwapRunnable implements Runnable {
    public final MainActivity activity;
    public final int start;
    public final int end;

    public MainSwapRunnable(MainActivity activity, int start, int end) {
        this.activity = activity;
        this.start = start;
        this.end = end;
    }

    @Override
    public void run() {
        MainActivity.getPlaybackController(activity).swap(start, end);
    }
}
