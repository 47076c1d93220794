/*
 * Deferred call that refreshes the editor's indicator through MainActivity, ready to be posted to
 * a handler or view.
 */
package app.editor;

import com.bradalio.newvideo.creator.MainActivity;

public class MainRefreshRunnable implements Runnable {
    public final MainActivity activity;

    public MainRefreshRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MainActivity.refreshIndicator(activity);
    }
}
