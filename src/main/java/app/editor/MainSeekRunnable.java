package app.editor;

import com.bradalio.newvideo.creator.MainActivity;

/**
 * Seeks the player over a start and end range. Both values are fixed when the runnable is created.
 */
public class MainSeekRunnable implements Runnable {
    public final MainActivity activity;
    public final int start;
    public final int end;

    public MainSeekRunnable(MainActivity activity, int start, int end) {
        this.activity = activity;
        this.start = start;
        this.end = end;
    }

    @Override
    public void run() {
        MainActivity.getPlayer(activity).seekRange(start, end);
    }
}
