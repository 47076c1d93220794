package app.material.ui;

import app.editor.glide.BackgroundExecutor;

import com.bradalio.newvideo.creator.material.bean.gif.GIFResponse;

import i.D;
import i.b_2;
import i.d_2;

public class GifResponseCallback implements d_2<GIFResponse> {
    public final GifFragment fragment;

    public GifResponseCallback(GifFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The Throwable overload only hides the controls; nothing is retried.
     */
    @Override
    public void a(b_2<GIFResponse> call, Throwable throwable) {
        this.fragment.hideControls();
    }

    @Override
    public void a(b_2<GIFResponse> call, D<GIFResponse> response) {
        // Only a response with a non-null b is handed to GifResponseTask; anything else hides the
        // controls, as on failure.
        if (response != null && response.b != null) {
            BackgroundExecutor.MainHandlerHolder.getInstance().handler.post(new GifResponseTask(this, response));
        } else {
            this.fragment.hideControls();
        }
    }
}
