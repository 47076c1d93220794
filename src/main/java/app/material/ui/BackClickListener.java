/*
 * Click handler that closes the given music activity by calling finish, so it can back any close
 * or back button.
 */
package app.material.ui;

import android.view.View;

import com.bradalio.newvideo.creator.material.MusicActivity;

public class BackClickListener implements View.OnClickListener {

    public final MusicActivity activity;

    public BackClickListener(MusicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
