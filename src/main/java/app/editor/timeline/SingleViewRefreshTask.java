/*
 * Calls the SingleView's refresh when run, so the refresh can be queued on a handler or view.
 */
package app.editor.timeline;

import com.bradalio.newvideo.creator.view.SingleView;

public class SingleViewRefreshTask implements Runnable {

    public final SingleView view;

    public SingleViewRefreshTask(final SingleView view) {
        this.view = view;
    }

    @Override
    public void run() {
        this.view.refresh();
    }
}
