/*
 * Deferred call that removes a clip from the editor's player. The player then recomputes its
 * length and seeks again, or clears its current clip if the list becomes empty.
 */
package app.editor;

import app.editor.media.ClipItem;

import com.bradalio.newvideo.creator.MainActivity;

public class MainUnbindRunnable implements Runnable {
    public final MainActivity activity;
    public final ClipItem item;

    public MainUnbindRunnable(MainActivity activity, ClipItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void run() {
        MainActivity.getPlaybackController(activity).unbindClip(item);
    }
}
