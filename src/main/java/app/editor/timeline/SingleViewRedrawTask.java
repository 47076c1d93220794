/*
 * Runs the view's refresh, letting callers post a redraw of the SingleView as a Runnable.
 */
package app.editor.timeline;

import com.bradalio.newvideo.creator.view.SingleView;

public class SingleViewRedrawTask implements Runnable {

    public final SingleView view;

    public SingleViewRedrawTask(final SingleView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.refresh();
    }
}
