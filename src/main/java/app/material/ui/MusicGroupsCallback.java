package app.material.ui;

import com.bradalio.newvideo.creator.material.bean.music.MusicResponse;

import app.editor.glide.BackgroundExecutor;
import app.util.FileUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * MusicFragment's twin of MusicCallback: on the main thread the online groups join the scanned
 * "Local" group and one tab per group shows; with no group, or on failure, the none view shows.
 */
public class MusicGroupsCallback implements Callback<MusicResponse> {

    public final MusicFragment fragment;

    public MusicGroupsCallback(MusicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(Call<MusicResponse> call, final Response<MusicResponse> response) {
        BackgroundExecutor.MainHandlerHolder.getInstance().handler.post(() -> {
            MusicResponse body = response.body();
            if (body != null && body.getData() != null) {
                MusicFragment.getGroups(fragment).addAll(body.getData());
            }
            if (MusicFragment.getGroups(fragment).isEmpty()) {
                fragment.hideControls();
                return;
            }
            MusicFragment.populateTabsOf(fragment, MusicFragment.getGroups(fragment));
            fragment.showControls();
        });
    }

    @Override
    public void onFailure(Call<MusicResponse> call, Throwable t) {
        if (t != null) {
            FileUtil.log("error", t.getMessage());
        }
        fragment.hideControls();
    }
}
