/*
 * Mirrors one music row's download in its views. onStart shows the progress view and hides the
 * apply text and selected icon, and onProgress fills the progress view. Both failure and success
 * re-bind the row through the adapter.
 */
package app.material.ui;

import android.view.View;

import com.bradalio.newvideo.creator.material.MusicActivity;

import app.editor.glide.download.DownloadCallback;

public class DownloadProgressListener extends DownloadCallback {

    public final MusicActivity.MusicAdapter.MusicViewHolder holder;

    public DownloadProgressListener(MusicActivity.MusicAdapter.MusicViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onProgress(int p, int max) {
        if (holder.progressView != null) {
            // Progress is passed as a fraction: p=30 of max=120 gives 0.25. The cast to float
            // comes first so that integer division doesn't turn it into 0.
            holder.progressView.setProgress((float) p / max);
        }
    }

    @Override
    public void onFailure() {
        holder.adapter.refreshItem(holder.getPosition());
    }

    @Override
    public void onStart() {
        if (holder.progressView != null) {
            holder.progressView.setVisibility(View.VISIBLE);
        }
        if (holder.applyText != null) {
            holder.applyText.setVisibility(View.GONE);
        }
        if (holder.selectedIcon != null) {
            holder.selectedIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSuccess() {
        int position = holder.updateHolderPosition(holder);
        holder.adapter.refreshItem(position);
    }
}
