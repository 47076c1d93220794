/*
 * Scrolls a RecyclerView to the position held by an IndexHolder. The position is read when the
 * task runs, not when it is built, so later changes take effect.
 */
package app.editor.timeline;

import androidx.recyclerview.widget.RecyclerView;

import app.editor.common.IndexHolder;
import com.bradalio.newvideo.creator.view.FilterView;

public class ScrollToPositionTask implements Runnable {

    public final IndexHolder target;
    public final RecyclerView recyclerView;

    /**
     * The FilterView argument is not stored.
     */
    public ScrollToPositionTask(final FilterView filterView, final RecyclerView recyclerView, final IndexHolder target) {
        this.recyclerView = recyclerView;
        this.target = target;
    }

    @Override
    public void run() {
        this.recyclerView.scrollToPosition(this.target.position);
    }
}
