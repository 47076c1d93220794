package app.editor;

import android.view.View;

import app.editor.dialog.ExitDialog;

import com.bradalio.newvideo.creator.MainActivity;

public class MainBackClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public MainBackClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // With a panel open, a click only closes that panel.
        if (!MainActivity.removeTopOverlay(activity)) {
            if (MainActivity.getCurrentOverlay(activity) != null) {
                if (MainActivity.getCurrentOverlay(activity).isPlaying()) {
                    MainActivity.getCurrentOverlay(activity).pause();
                }
            } else if (MainActivity.getPlaybackController(activity).isPlaying()) {
                MainActivity.getPlaybackController(activity).pause();
            }
            // Playback is paused first so it does not keep running behind the dialog. The dialog's
            // result goes to MainBackDialogCallback.
            new ExitDialog(new MainBackDialogCallback(this), activity)
                    .show();
        }
    }
}
