/*
 * When run, passes the view's selected clip and that clip's value to the action listener's apply.
 */
package app.editor.timeline;

import app.editor.media.ClipItem;
import com.bradalio.newvideo.creator.view.SingleView;

public class SingleViewApplyTask implements Runnable {

    public final SingleView view;

    public SingleViewApplyTask(final SingleView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (SingleView.getActionListener(this.view) != null) {
            // Does nothing without a listener or for an index outside the list, such as -1.
            if (SingleView.getSelectedIndex(this.view) >= 0
                    && SingleView.getSelectedIndex(this.view) < SingleView.getItems(this.view).size()) {
                // Entries are cast to ClipItem, so each item must be one.
                SingleView.getActionListener(this.view).apply(
                        (ClipItem) SingleView.getItems(this.view).get(SingleView.getSelectedIndex(this.view)),
                        ((ClipItem) SingleView.getItems(this.view).get(SingleView.getSelectedIndex(this.view))).getValue());
            }
        }
    }
}
