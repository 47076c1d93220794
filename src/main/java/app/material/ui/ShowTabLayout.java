/*
 * Runnable that makes the music activity's tab layout VISIBLE; the field is read when it runs, not
 * when it is built.
 */
package app.material.ui;

import android.view.View;

import com.bradalio.newvideo.creator.material.MusicActivity;

public class ShowTabLayout implements Runnable {

    public final MusicActivity activity;

    public ShowTabLayout(MusicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.tabLayout.setVisibility(View.VISIBLE);
    }
}
