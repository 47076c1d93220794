/*
 * Retrofit callback for the music request. A response is wrapped in a ResponseRunnable and posted
 * on the main handler. A failure logs its message and has the activity refresh its layout.
 */
package app.material.ui;

import com.bradalio.newvideo.creator.material.MusicActivity;
import com.bradalio.newvideo.creator.material.bean.music.MusicResponse;

import app.editor.glide.BackgroundExecutor;
import app.util.FileUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MusicCallback implements Callback<MusicResponse> {

    public final MusicActivity activity;

    public MusicCallback(MusicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<MusicResponse> call, Response<MusicResponse> response) {
        BackgroundExecutor.MainHandlerHolder.getInstance().handler.post(new ResponseRunnable(this, response));
    }

    @Override
    public void onFailure(Call<MusicResponse> call, Throwable t) {
        // The throwable can be null here, so the message is logged only when one is present.
        if (t != null) {
            FileUtil.log("error", t.getMessage());
        }
        activity.refreshViewLayout();
    }
}
