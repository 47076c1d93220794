package app.editor.timeline;

import android.view.View;

import app.editor.glide.download.DownloadCallback;

/**
 * Shows one GIF row's download progress in its holder and redraws that row when the download ends.
 */
public class GifDownloadCallback extends DownloadCallback {

    public final GifItemAdapter.GifItemViewHolder holder;
    public final GifItemAdapter adapter;
    /** The row whose GIF this download is for; the holder may show another row when it ends. */
    public int position = -1;

    public GifDownloadCallback(final GifItemAdapter.GifItemViewHolder holder, final GifItemAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onProgress(final int currentProgress, final int maxProgress) {
        // Converts progress to a percentage; for example, 512 of 2048 gives 25.
        this.holder.progressBar.setProgress((int) ((currentProgress / (float) maxProgress) * 100));
    }

    @Override
    public void onFailure() {
        this.adapter.notifyItemChanged(this.position);
    }

    @Override
    public void onStart() {
        // Only the first start switches the row from the download indicator to the progress bar.
        if (this.holder.progressBar.getVisibility() == View.GONE) {
            this.holder.progressBar.setVisibility(View.VISIBLE);
            this.holder.indicator.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSuccess() {
        // startDownload queues the database save for the download's row and returns that row's
        // position, so that row is redrawn.
        int position = this.holder.startDownload();
        this.adapter.notifyItemChanged(position);
    }
}
