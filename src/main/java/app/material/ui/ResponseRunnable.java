package app.material.ui;

import com.bradalio.newvideo.creator.material.MusicActivity;
import com.bradalio.newvideo.creator.material.bean.music.MusicResponse;

import retrofit2.Response;

/**
 * Main-thread half of MusicCallback.onResponse: the online groups join the scanned "Local" group,
 * then one tab per group shows; with no group at all the "none" view shows.
 */
public class ResponseRunnable implements Runnable {

    public final MusicCallback callback;
    public final Response<MusicResponse> response;

    public ResponseRunnable(MusicCallback callback, Response<MusicResponse> response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        MusicActivity activity = callback.activity;
        MusicResponse body = response != null ? response.body() : null;
        if (body != null && body.getData() != null) {
            activity.groupBeans.addAll(body.getData());
        }
        if (activity.groupBeans.isEmpty()) {
            activity.refreshViewLayout();
            return;
        }
        activity.populateTabs(activity.groupBeans);
        activity.resetViewLayout();
    }
}
