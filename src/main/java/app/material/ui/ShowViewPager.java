package app.material.ui;

import android.view.View;

import com.bradalio.newvideo.creator.material.MusicActivity;

/**
 * Runnable that makes the music activity's view pager VISIBLE; the field is read when it runs, not
 * when it is built.
 */
public class ShowViewPager implements Runnable {

    public final MusicActivity activity;

    public ShowViewPager(MusicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.viewPager.setVisibility(View.VISIBLE);
    }
}
