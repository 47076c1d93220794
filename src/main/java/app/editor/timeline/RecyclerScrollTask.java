/*
 * Scrolls a RecyclerView to a position fixed at construction each time it runs.
 */
package app.editor.timeline;

import androidx.recyclerview.widget.RecyclerView;

import com.bradalio.newvideo.creator.view.SingleView;

public class RecyclerScrollTask implements Runnable {

    public final RecyclerView recyclerView;
    public final int position;

    /**
     * The SingleView argument is not kept; only the list and the position are used.
     */
    public RecyclerScrollTask(final SingleView view, final RecyclerView recyclerView, final int position) {
        this.recyclerView = recyclerView;
        this.position = position;
    }

    @Override
    public void run() {
        this.recyclerView.scrollToPosition(this.position);
    }
}
