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
        // The media player takes precedence when present; the other player is toggled only when it
        // is null. Each click flips between play and pause.
        if (MainActivity.getMediaPlayer(activity) != null) {
            if (MainActivity.getMediaPlayer(activity).isPlaying()) {
                MainActivity.getMediaPlayer(activity).pause();
            } else {
                MainActivity.getMediaPlayer(activity).start();
            }
        } else if (!MainActivity.getPlayer(activity).isPlaying()) {
            MainActivity.getPlayer(activity).play();
        } else {
            MainActivity.getPlayer(activity).pause();
        }
    }
}
