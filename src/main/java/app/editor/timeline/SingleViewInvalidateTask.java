/*
 * Calls refresh on a SingleView when run, so a redraw can be posted as a Runnable.
 */
package app.editor.timeline;

import com.bradalio.newvideo.creator.view.SingleView;

public class SingleViewInvalidateTask implements Runnable {

    public final SingleView view;

    public SingleViewInvalidateTask(final SingleView view) {
        this.view = view;
    }

    @Override
    public void run() {
        this.view.refresh();
    }
}
