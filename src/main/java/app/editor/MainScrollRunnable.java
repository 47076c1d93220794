/*
 * Scrolls the timeline so the tracked offset reaches the given value by scrolling the difference.
 * For example, offset 300 from a current 120 scrolls 180 px.
 */
package app.editor;

import com.bradalio.newvideo.creator.MainActivity;

public class MainScrollRunnable implements Runnable {
    public final MainActivity activity;
    public final int offset;

    public MainScrollRunnable(MainActivity activity, int offset) {
        this.activity = activity;
        this.offset = offset;
    }

    @Override
    public void run() {
        MainActivity.getTimelineRecycler(activity).scrollBy(offset - MainActivity.getScrollOffset(activity), 0);
    }
}
