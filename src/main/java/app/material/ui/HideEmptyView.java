/*
 * Runnable that sets the music activity's empty view to GONE; the field is read when it runs, not
 * when it is built.
 */
package app.material.ui;

import android.view.View;

import com.bradalio.newvideo.creator.material.MusicActivity;

public class HideEmptyView implements Runnable {

    public final MusicActivity activity;

    public HideEmptyView(MusicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.emptyView.setVisibility(View.GONE);
    }
}
