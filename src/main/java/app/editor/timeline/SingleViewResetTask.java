/*
 * Runs refresh on the SingleView; this task does nothing beyond that single call.
 */
package app.editor.timeline;

import com.bradalio.newvideo.creator.view.SingleView;

public class SingleViewResetTask implements Runnable {

    public final SingleView view;

    public SingleViewResetTask(final SingleView view) {
        this.view = view;
    }

    @Override
    public void run() {
        this.view.refresh();
    }
}
