package app.editor.glide;

import com.bradalio.newvideo.creator.material.bean.gif.GIFResponse;

import app.util.FileUtil;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback of the GIF group listing for the editor's GIF bar: the online groups are added
 * after the bundled one, then the loader's listener is told. A failure tells it too, so the
 * bundled group still shows.
 */
public class GifResponseCallback implements Callback<GIFResponse> {
    public final GifGroupLoader loader;

    public GifResponseCallback(GifGroupLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onResponse(Call<GIFResponse> call, Response<GIFResponse> response) {
        GIFResponse body = response.body();
        if (body != null && body.getData() != null) {
            loader.groups.addAll(body.getData());
        }
        if (loader.listener != null) {
            loader.listener.onReady();
        }
    }

    @Override
    public void onFailure(Call<GIFResponse> call, Throwable t) {
        if (t != null) {
            FileUtil.log("error", t.getMessage());
        }
        if (loader.listener != null) {
            loader.listener.onReady();
        }
    }
}
