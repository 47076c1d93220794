/*
 * Asks the view's action listener to sync when run. With no listener set, running it does nothing.
 */
package app.editor.timeline;

import com.bradalio.newvideo.creator.view.SingleView;

public class SingleViewSyncTask implements Runnable {

    public final SingleView view;

    public SingleViewSyncTask(final SingleView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (SingleView.getActionListener(this.view) != null) {
            SingleView.getActionListener(this.view).sync();
        }
    }
}
