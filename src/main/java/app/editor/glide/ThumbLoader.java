/*
 * Glide loader for ThumbModel that reuses FrameLoader's Fetcher at time 0. A video therefore
 * yields the sync frame nearest its start, and an image is decoded as usual. The Factory supplies
 * a new loader on each build.
 */
package app.editor.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

/** Gives Glide a clip's thumbnail: its frame at 0. */
public class ThumbLoader implements ModelLoader<ThumbModel, Bitmap> {

    @Override
    public LoadData<Bitmap> buildLoadData(ThumbModel model, int width, int height, Options options) {
        // Keyed by the ThumbModel, whose equality rests on the path alone.
        return new LoadData<>(new ObjectKey(model), new FrameLoader.Fetcher(model.path, 0, width, height));
    }

    @Override
    public boolean handles(ThumbModel model) {
        return model.path != null;
    }

    public static class Factory implements ModelLoaderFactory<ThumbModel, Bitmap> {
        public Factory(Context context) {
        }

        @Override
        public ModelLoader<ThumbModel, Bitmap> build(MultiModelLoaderFactory multiFactory) {
            return new ThumbLoader();
        }

        @Override
        public void teardown() {
        }
    }
}
