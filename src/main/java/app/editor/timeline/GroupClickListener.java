/*
 * Selects a GIF group on tap. It reports the position to selectListener, then moves selectedIndex
 * and redraws the old and new rows so that only the new one keeps the indicator.
 */
package app.editor.timeline;

import android.view.View;

public class GroupClickListener implements View.OnClickListener {

    public final GifGroupAdapter.GroupViewHolder holder;
    public final GifGroupAdapter adapter;

    public GroupClickListener(final GifGroupAdapter.GroupViewHolder holder, final GifGroupAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(final View v) {
        final int pos = this.holder.getAdapterPosition();
        // A row without an adapter position (changes still pending) is ignored.
        if (pos < 0) {
            return;
        }
        if (this.adapter.selectListener != null) {
            this.adapter.selectListener.onIndexSelected(pos);
        }

        // An index of -1 means nothing was selected, so there is no old row to redraw.
        if (this.adapter.selectedIndex != -1) {
            this.adapter.notifyItemChanged(this.adapter.selectedIndex);
        }

        this.adapter.selectedIndex = pos;
        this.adapter.notifyItemChanged(this.adapter.selectedIndex);
    }
}
