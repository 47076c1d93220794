/*
 * Runnable that makes the music activity's empty view VISIBLE; the field is read when it runs, not
 * when it is built.
 */
package app.material.ui;

import android.view.View;

import com.bradalio.newvideo.creator.material.MusicActivity;

public class ShowEmptyView implements Runnable {

    public final MusicActivity activity;

    public ShowEmptyView(MusicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.emptyView.setVisibility(View.VISIBLE);
    }
}
