/*
 * Runnable that sets the music activity's view pager to GONE; the field is read when it runs, not
 * when it is built.
 */
package app.material.ui;

import android.view.View;

import com.bradalio.newvideo.creator.material.MusicActivity;

public class HideViewPager implements Runnable {

    public final MusicActivity activity;

    public HideViewPager(MusicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.viewPager.setVisibility(View.GONE);
    }
}
