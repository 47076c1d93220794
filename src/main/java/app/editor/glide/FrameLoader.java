/*
 * Plugs a custom loader into Glide so that a FrameModel resolves to a Bitmap. buildLoadData keys
 * the request by the model and hands the path, time and target size to a Fetcher. The Fetcher's
 * loadData calls frameAt on its own thread and reports either the bitmap or a failure. frameAt
 * first probes the file as an image with a bounds-only decode, and falls back to a video frame
 * only when that probe gives no width.
 */
package app.editor.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

/**
 * Gives Glide the frame of a clip at a time: from a video with MediaMetadataRetriever, from an
 * image by decoding it, sampled down while it stays at least twice the wanted width.
 */
public class FrameLoader implements ModelLoader<FrameModel, Bitmap> {

    @Override
    public LoadData<Bitmap> buildLoadData(FrameModel model, int width, int height, Options options) {
        // The key is the model itself, so FrameModel's equals and hashCode, built from path and
        // time, decide which loads share a cache entry.
        return new LoadData<>(new ObjectKey(model), new Fetcher(model.path, model.timeMs, width, height));
    }

    @Override
    public boolean handles(FrameModel model) {
        return model.path != null;
    }

    /** The frame of the file at path at timeMs; null when it can't be read. */
    public static Bitmap frameAt(String path, long timeMs, int width, int height) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        // A positive outWidth means BitmapFactory recognised the file as an image; anything else
        // is treated as a video.
        if (bounds.outWidth > 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // The sample size doubles while the result would still be at least twice the target
            // width, and a width of 0 or less skips sampling. For example, with a 4000 px image
            // and width 500: 4000/2=2000≥1000 gives 2, then 4000/4=1000≥1000 gives 4, then
            // 4000/8=500<1000 stops, so the image decodes at 1000 px.
            while (width > 0 && bounds.outWidth / (options.inSampleSize * 2) >= width * 2) {
                options.inSampleSize *= 2;
            }
            return BitmapFactory.decodeFile(path, options);
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // MediaMetadataRetriever takes microseconds, hence the factor of 1000.
            // OPTION_CLOSEST_SYNC returns the nearest sync frame, which need not be at the exact
            // time.
            return retriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignore) {
            }
        }
    }

    public static class Fetcher implements DataFetcher<Bitmap> {
        public final String path;
        public final long timeMs;
        public final int width;
        public final int height;

        public Fetcher(String path, long timeMs, int width, int height) {
            this.path = path;
            this.timeMs = timeMs;
            this.width = width;
            this.height = height;
        }

        @Override
        public void loadData(Priority priority, DataCallback<? super Bitmap> callback) {
            Bitmap bitmap = frameAt(path, timeMs, width, height);
            if (bitmap != null) {
                callback.onDataReady(bitmap);
            } else {
                callback.onLoadFailed(new IllegalStateException("no frame in " + path + " at " + timeMs));
            }
        }

        @Override
        public void cleanup() {
        }

        @Override
        public void cancel() {
        }

        @Override
        public Class<Bitmap> getDataClass() {
            return Bitmap.class;
        }

        @Override
        public DataSource getDataSource() {
            return DataSource.LOCAL;
        }
    }

    public static class Factory implements ModelLoaderFactory<FrameModel, Bitmap> {
        public Factory(Context context) {
        }

        @Override
        public ModelLoader<FrameModel, Bitmap> build(MultiModelLoaderFactory multiFactory) {
            return new FrameLoader();
        }

        @Override
        public void teardown() {
        }
    }
}
