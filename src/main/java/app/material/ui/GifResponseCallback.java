package app.material.ui;

import app.editor.glide.BackgroundExecutor;

import com.bradalio.newvideo.creator.material.bean.gif.GIFResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GifResponseCallback implements Callback<GIFResponse> {
    public final GifFragment fragment;

    public GifResponseCallback(GifFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * A failure only hides the controls; nothing is retried.
     */
    @Override
    public void onFailure(Call<GIFResponse> call, Throwable throwable) {
        this.fragment.hideControls();
    }

    @Override
    public void onResponse(Call<GIFResponse> call, Response<GIFResponse> response) {
        // Only a response with a non-null body is handed to GifResponseTask; anything else hides the
        // controls, as on failure.
        if (response != null && response.body() != null) {
            BackgroundExecutor.MainHandlerHolder.getInstance().handler.post(new GifResponseTask(this, response));
        } else {
            this.fragment.hideControls();
        }
    }
}
