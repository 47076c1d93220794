/*
 * Forwards each click on the view it is attached to to the filter view's handleClick, whichever
 * view was clicked.
 */
package app.editor.timeline;

import android.view.View;

import com.bradalio.newvideo.creator.view.FilterView;

public class FilterClickListener implements View.OnClickListener {

    public final FilterView filterView;

    public FilterClickListener(final FilterView filterView) {
        this.filterView = filterView;
    }

    @Override
    public void onClick(final View v) {
        filterView.handleClick();
    }
}
