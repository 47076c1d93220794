/*
 * Shows the GIFs of one group in a grid and maps each GIF to a local file. Each cell shows either
 * a download indicator or a progress bar. Binding checks for the file and asks DownloadManager
 * whether a download is running. If one is, it re-registers the holder's callback with the row
 * position so that progress and completion reach this holder. GifItemClickListener starts
 * downloads or reports a chosen file. On success, the callback has the holder queue
 * SaveGifEntityTask to store the GIF in the database.
 */
package app.editor.timeline;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import app.editor.glide.BackgroundExecutor;
import app.editor.glide.download.DownloadManager;
import app.util.AppUtils;
import com.bumptech.glide.Glide;
import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.material.bean.gif.GIFBean;
import com.bradalio.newvideo.creator.material.bean.gif.GIFGroupBean;

import java.io.File;

public class GifItemAdapter extends RecyclerView.Adapter {

    /**
     * Supplies the rows through its conf list. When this is null the grid is empty, and the conf
     * list is assumed non-null whenever the group is set.
     */
    public GIFGroupBean group;
    /**
     * Supplies the package name for local paths. If it is null, getLocalPath returns null, so
     * nothing counts as downloaded and taps do nothing.
     */
    public Context context;
    /**
     * Selections are only reported when this is a VideoGifBar.GifPagerAdapter, because the click
     * listener casts it.
     */
    public GifActionListener listener;

    public GifItemAdapter(Context context, GIFGroupBean group) {
        this.context = context;
        this.group = group;
    }

    @Override
    public int getItemCount() {
        if (this.group != null) {
            return this.group.getConf().size();
        }

        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = AppUtils.inflate(parent, R.layout.view_video_gif_item, parent, false);
        return new GifItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int pos) {
        GifItemViewHolder holder = (GifItemViewHolder) viewHolder;
        // Binding does nothing unless pos indexes an existing GIF.
        if (this.group != null && this.group.getConf() != null && this.group.getConf().size() > 0 && pos < this.group.getConf().size()) {
            GIFBean gifBean = this.group.getConf().get(pos);
            if (gifBean != null) {
                // A GIF on disk hides the download indicator. It still shows progress if
                // DownloadManager reports its image as downloading.
                if (this.isDownloaded(gifBean)) {
                    holder.indicator.setVisibility(View.GONE);
                    if (DownloadManager.getInstance().isDownloading(gifBean.getImage())) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                        // The position is set before addCallback so that the callback redraws this
                        // row on failure and saves this row on success.
                        holder.callback.position = pos;
                        DownloadManager.getInstance().addCallback(holder.callback, this.getLocalPath(gifBean));
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                } else {
                    // The GIF is not on disk. A running download shows progress; otherwise the
                    // indicator shows.
                    if (DownloadManager.getInstance().isDownloading(gifBean.getImage())) {
                        holder.indicator.setVisibility(View.GONE);
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.callback.position = pos;
                        DownloadManager.getInstance().addCallback(holder.callback, this.getLocalPath(gifBean));
                    } else {
                        holder.indicator.setVisibility(View.VISIBLE);
                        holder.progressBar.setVisibility(View.GONE);
                    }
                }

                // The thumbnail loads from the icon file name in every download state.
                Glide.with(holder.itemView.getContext()).load(gifBean.getIconFileName()).into(holder.icon);
            }
        }
    }

    /**
     * Asset URLs count as present without a file check. A null or empty path counts as not
     * downloaded.
     */
    public boolean isDownloaded(GIFBean gif) {
        String path = this.getLocalPath(gif);
        if (!TextUtils.isEmpty(path)) {
            if (path.contains("file:///android_asset/")) {
                return true;
            } else {
                return AppUtils.fileExists(path);
            }
        }

        return false;
    }

    /**
     * A named GIF maps to <external storage>/.mediastudio/<package>/gif/<name>. An unnamed GIF
     * uses its material's image URL, but only when that URL points into the app's assets. The
     * method returns null for a null context or GIF, a directory that still does not exist, or an
     * unnamed non-asset GIF.
     */
    public String getLocalPath(GIFBean gif) {
        if (this.context != null && gif != null) {
            if (!TextUtils.isEmpty(gif.getName())) {
                StringBuilder builder = new StringBuilder();
                builder.append(Environment.getExternalStorageDirectory().getAbsolutePath());
                builder.append("/.mediastudio/");
                builder.append(this.context.getPackageName());
                builder.append("/gif/");
                File localDir = new File(builder.toString());
                // The directory is created on any lookup where it is missing, including calls from
                // isDownloaded. The result of mkdirs is not checked; the exists test below
                // decides.
                if (!localDir.exists() || !localDir.isDirectory()) {
                    localDir.mkdirs();
                }

                if (localDir.exists()) {
                    return localDir.getAbsolutePath() + File.separator + gif.getName();
                }
            } else {
                // For unnamed GIFs, getMaterial() and its image are dereferenced without a null
                // check.
                String url = gif.getMaterial().getImage();
                if (url.contains("file:///android_asset/")) {
                    return url;
                }
            }
        }

        return null;
    }

    /**
     * Declares no methods. The type only carries the listener that GifItemClickListener casts.
     */
    public interface GifActionListener {
    }

    class GifItemViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public View indicator;
        public ProgressBar progressBar;
        /**
         * One callback per holder, reused for every download. Its position records the row of the
         * latest registration.
         */
        public GifDownloadCallback callback;

        public GifItemViewHolder(View itemView) {
            super(itemView);
            this.callback = new GifDownloadCallback(this, GifItemAdapter.this);

            icon = itemView.findViewById(R.id.gif_i_icon);
            indicator = itemView.findViewById(R.id.gif_item_download);
            progressBar = itemView.findViewById(R.id.gif_item_download_pg);
            itemView.setOnClickListener(new GifItemClickListener(this, GifItemAdapter.this));
        }

        /**
         * Queues the database save for the row of the callback's download and returns that
         * position.
         */
        public int startDownload() {
            int pos = callback.position;
            BackgroundExecutor.getInstance().execute(new SaveGifEntityTask(this, GifItemAdapter.this, pos));
            return pos;
        }
    }
}
