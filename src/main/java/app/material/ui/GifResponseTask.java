/*
 * Reads the GIF groups from the response body and either shows the empty panel or installs a
 * GifGroupAdapter whose download listener is the fragment itself.
 */
package app.material.ui;

import com.bradalio.newvideo.creator.material.bean.gif.GIFGroupBean;
import com.bradalio.newvideo.creator.material.bean.gif.GIFResponse;

import java.util.List;

import retrofit2.Response;

/** Main-thread half of GifResponseCallback.onResponse: one row per GIF group, or the empty panel. */
public class GifResponseTask implements Runnable {

    public final GifResponseCallback callback;
    public final Response<GIFResponse> response;

    public GifResponseTask(GifResponseCallback callback, Response<GIFResponse> response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        GifFragment fragment = callback.fragment;
        List<GIFGroupBean> groups = response.body().getData();
        if (groups == null || groups.isEmpty()) {
            fragment.hideControls();
            return;
        }
        // The adapter is kept on the fragment as well as set on the list; showControls then hides
        // the loading view and the panel and shows the list.
        fragment.adapter = new GifGroupAdapter(groups, fragment);
        fragment.recyclerView.setAdapter(fragment.adapter);
        fragment.showControls();
    }
}
