/*
 * Drives one music row's ring, apply text and selected mark through a download, then asks the
 * adapter to rebind the row so its views follow the new state.
 */
package app.material.ui;

import android.view.View;

import app.editor.glide.download.DownloadCallback;

/** MusicFragment's twin of DownloadProgressListener: one song row while its file downloads. */
public class HolderDownloadCallback extends DownloadCallback {

    public final MusicFragment.MusicAdapter.MusicViewHolder holder;

    public HolderDownloadCallback(MusicFragment.MusicAdapter.MusicViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onStart() {
        holder.progressView.setVisibility(View.VISIBLE);
        holder.applyText.setVisibility(View.GONE);
        holder.selectedMark.setVisibility(View.GONE);
    }

    @Override
    public void onProgress(int p, int max) {
        // Fraction of the file done, e.g. 300 of 1200 gives 0.25.
        holder.progressView.setProgress((float) p / max);
    }

    @Override
    public void onFailure() {
        refresh(holder.getAdapterPosition());
    }

    @Override
    public void onSuccess() {
        refresh(MusicFragment.MusicAdapter.MusicViewHolder.downloadAt(holder));
    }

    /**
     * Negative positions, such as -1 for an unbound holder, refresh nothing.
     */
    private void refresh(int position) {
        if (position >= 0) {
            holder.adapter.notifyItemChanged(position);
        }
    }
}
