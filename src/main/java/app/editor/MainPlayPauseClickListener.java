/*
 * Play/pause toggle for the editor. While an overlay is current, a click starts or pauses only
 * that overlay and leaves the main player as it is. Otherwise the click plays the main timeline if
 * it is stopped and pauses it if it is playing.
 */
package app.editor;

import android.view.View;

import com.bradalio.newvideo.creator.MainActivity;

public class MainPlayPauseClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public MainPlayPauseClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (MainActivity.getCurrentOverlay(activity) != null) {
            if (MainActivity.getCurrentOverlay(activity).isPlaying()) {
                MainActivity.getCurrentOverlay(activity).pause();
            } else {
                MainActivity.getCurrentOverlay(activity).start();
            }
        } else if (!MainActivity.getPlaybackController(activity).isPlaying()) {
            MainActivity.getPlaybackController(activity).play();
        } else {
            MainActivity.getPlaybackController(activity).pause();
        }
    }
}
