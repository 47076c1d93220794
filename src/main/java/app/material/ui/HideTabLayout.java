/*
 * Runnable that sets the music activity's tab layout to GONE; the field is read when it runs, not
 * when it is built.
 */
package app.material.ui;

import android.view.View;

import com.bradalio.newvideo.creator.material.MusicActivity;

public class HideTabLayout implements Runnable {

    public final MusicActivity activity;

    public HideTabLayout(MusicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.tabLayout.setVisibility(View.GONE);
    }
}
