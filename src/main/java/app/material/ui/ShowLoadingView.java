package app.material.ui;

import android.view.View;

import com.bradalio.newvideo.creator.material.MusicActivity;

/**
 * Runnable that makes the music activity's view pager visible.
 */
public class ShowLoadingView implements Runnable {

    public final MusicActivity activity;

    public ShowLoadingView(MusicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.viewPager.setVisibility(View.VISIBLE);
    }
}
