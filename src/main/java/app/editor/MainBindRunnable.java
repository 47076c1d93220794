/*
 * Deferred call telling the editor's player that a clip's trim, speed or duration changed. The
 * player does not use which clip it was and recomputes the whole timeline.
 */
package app.editor;

import app.editor.media.ClipItem;

import com.bradalio.newvideo.creator.MainActivity;

public class MainBindRunnable implements Runnable {
    public final MainActivity activity;
    public final ClipItem item;

    public MainBindRunnable(MainActivity activity, ClipItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void run() {
        MainActivity.getPlaybackController(activity).bindClip(item);
    }
}
