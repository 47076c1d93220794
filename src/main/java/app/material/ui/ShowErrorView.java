package app.material.ui;

import android.view.View;

import com.bradalio.newvideo.creator.material.MusicActivity;

/**
 * Runnable that makes the music activity's empty view visible.
 */
public class ShowErrorView implements Runnable {

    public final MusicActivity activity;

    public ShowErrorView(MusicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.emptyView.setVisibility(View.VISIBLE);
    }
}
