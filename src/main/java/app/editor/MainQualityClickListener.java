/*
 * Opens the export quality picker after pausing whatever is playing: the current overlay if there
 * is one, otherwise the main player. The picked quality goes to MainQualityPickerCallback.
 */
package app.editor;

import android.view.View;

import app.editor.glide.QualityDialog;

import com.bradalio.newvideo.creator.MainActivity;

public class MainQualityClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public MainQualityClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // When an overlay is present, the main player is not touched, even if it is playing.
        if (MainActivity.getCurrentOverlay(activity) != null) {
            if (MainActivity.getCurrentOverlay(activity).isPlaying()) {
                MainActivity.getCurrentOverlay(activity).pause();
            }
        } else if (MainActivity.getPlaybackController(activity).isPlaying()) {
            MainActivity.getPlaybackController(activity).pause();
        }
        new QualityDialog(activity, new MainQualityPickerCallback(this)).show();
    }
}
