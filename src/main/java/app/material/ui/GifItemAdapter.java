/*
 * Shows one group's GIFs as cells whose state comes from DownloadManager and the listener. Each
 * bind reattaches the holder's own callback to a running download, so a rebound cell keeps showing
 * progress. A tap hands the GIF and that callback to the listener, which starts the download. On
 * success the callback records the GIF in the database on BackgroundExecutor, and both success and
 * failure rebind the cell.
 */
package app.material.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.editor.glide.BackgroundExecutor;
import app.editor.glide.download.DownloadCallback;
import app.editor.glide.download.DownloadManager;
import app.util.AppUtils;

import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.material.bean.gif.GIFBean;
import com.bradalio.newvideo.creator.material.bean.gif.GIFEntity;
import com.bradalio.newvideo.creator.view.CircularProgressView;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * The GIFs of one group. A cell shows the download mark until its GIF is on disk, the ring while
 * it downloads; a tap goes to the listener, and a finished download is recorded as a GIFEntity.
 */
public class GifItemAdapter extends RecyclerView.Adapter<GifItemAdapter.GifHolder> {

    /**
     * Implemented by the page that owns the downloads: isDownloaded decides the mark, getSavePath
     * gives the file path, and startDownload receives the cell's callback.
     */
    public interface MediaDownloadListener<T> {
        boolean isDownloaded(T bean);

        String getSavePath(T bean);

        void startDownload(T bean, DownloadCallback callback);
    }

    public final List<GIFBean> gifs;
    public final MediaDownloadListener<GIFBean> listener;

    public GifItemAdapter(List<GIFBean> gifs, MediaDownloadListener<GIFBean> listener) {
        this.gifs = gifs;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A group with a null GIF list shows no cells.
        return gifs != null ? gifs.size() : 0;
    }

    @Override
    public GifHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GifHolder(AppUtils.inflate(parent, R.layout.item_gif, parent, false));
    }

    @Override
    public void onBindViewHolder(GifHolder holder, int position) {
        GIFBean gif = gifs.get(position);
        Glide.with(holder.itemView.getContext()).load(gif.getIconFileName()).into(holder.icon);
        // The running download is looked up by the GIF's image, but the callback is attached under
        // its save path.
        boolean downloading = DownloadManager.getInstance().isDownloading(gif.getImage());
        if (downloading) {
            DownloadManager.getInstance().addCallback(holder.callback, listener.getSavePath(gif));
        }
        holder.progress.setVisibility(downloading ? View.VISIBLE : View.GONE);
        // Mark and ring never show together: the mark needs the GIF to be neither downloading nor
        // downloaded.
        holder.mark.setVisibility(!downloading && !listener.isDownloaded(gif) ? View.VISIBLE : View.GONE);
    }

    class GifHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView icon;
        final View mark;
        final CircularProgressView progress;
        /**
         * One callback per holder, made once, so whichever GIF the holder shows later reuses it.
         */
        final DownloadCallback callback = new GifDownloadCallback(this);

        GifHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.gif_icon);
            mark = itemView.findViewById(R.id.gif_mark);
            progress = itemView.findViewById(R.id.gif_progress);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // getAdapterPosition is -1 while the holder is not bound to an item, so such taps are
            // ignored.
            if (position >= 0) {
                listener.startDownload(gifs.get(position), callback);
            }
        }
    }

    class GifDownloadCallback extends DownloadCallback {
        final GifHolder holder;

        GifDownloadCallback(GifHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onStart() {
            holder.progress.setProgress(0);
            holder.progress.setVisibility(View.VISIBLE);
            holder.mark.setVisibility(View.GONE);
        }

        @Override
        public void onProgress(int p, int max) {
            // The ring takes a fraction: p 256 of max 1024 gives 0.25.
            holder.progress.setProgress((float) p / max);
        }

        @Override
        public void onFailure() {
            refresh();
        }

        @Override
        public void onSuccess() {
            int position = holder.getAdapterPosition();
            // Nothing is recorded when the holder no longer has a position.
            if (position >= 0) {
                GIFBean gif = gifs.get(position);
                GIFEntity entity = new GIFEntity();
                entity.uid = gif.getUniqid();
                entity.icon = gif.getIconFileName();
                entity.path = listener.getSavePath(gif);
                entity.name = gif.getName();
                // The insert is handed to BackgroundExecutor; getInstance with the application
                // context reopens the database if it was closed.
                BackgroundExecutor.getInstance().execute(() ->
                        AppDatabase.getInstance(holder.itemView.getContext().getApplicationContext()).database.gifDao().insertAll(entity));
            }
            refresh();
        }

        /**
         * Rebinding reruns onBindViewHolder, which resets ring and mark from DownloadManager and
         * the listener.
         */
        private void refresh() {
            if (holder.getAdapterPosition() >= 0) {
                notifyItemChanged(holder.getAdapterPosition());
            }
        }
    }
}
