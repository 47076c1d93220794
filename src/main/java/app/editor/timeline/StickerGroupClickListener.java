/*
 * Selects a sticker group on tap. It gives the adapter's listener the position, then redraws the
 * old selected row unless selectedIndex is -1, sets the new index, and redraws the new row.
 */
package app.editor.timeline;

import android.view.View;

public class StickerGroupClickListener implements View.OnClickListener {

    public final StickerGroupAdapter.StickerGroupViewHolder holder;
    public final StickerGroupAdapter adapter;

    public StickerGroupClickListener(final StickerGroupAdapter.StickerGroupViewHolder holder, final StickerGroupAdapter adapter) {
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
        if (this.adapter.listener != null) {
            this.adapter.listener.onGroupSelected(pos);
        }

        // Redrawing the old row clears its indicator, because binding hides the indicator on every
        // row except selectedIndex.
        if (this.adapter.selectedIndex != -1) {
            this.adapter.notifyItemChanged(this.adapter.selectedIndex);
        }

        this.adapter.selectedIndex = pos;
        this.adapter.notifyItemChanged(this.adapter.selectedIndex);
    }
}
