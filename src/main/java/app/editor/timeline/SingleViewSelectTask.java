/*
 * When run, tells the view's action listener which clip is selected, passing the item at the
 * view's selected index.
 */
package app.editor.timeline;

import app.editor.media.ClipItem;
import com.bradalio.newvideo.creator.view.SingleView;

public class SingleViewSelectTask implements Runnable {

    public final SingleView view;

    public SingleViewSelectTask(final SingleView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (SingleView.getActionListener(this.view) != null) {
            // Skipped without a listener or for an index outside the list, such as -1. Items must
            // be ClipItems.
            if (SingleView.getSelectedIndex(this.view) >= 0
                    && SingleView.getSelectedIndex(this.view) < SingleView.getItems(this.view).size()) {
                SingleView.getActionListener(this.view).onItemSelected(
                        (ClipItem) SingleView.getItems(this.view).get(SingleView.getSelectedIndex(this.view)));
            }
        }
    }
}
