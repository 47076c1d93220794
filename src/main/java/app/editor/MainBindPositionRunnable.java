/*
 * Deferred call that inserts a clip into the editor's player just after index position, so
 * position 2 puts it at index 3. The player then recomputes the total length and seeks again to
 * its current position.
 */
package app.editor;

import app.editor.media.ClipItem;

import com.bradalio.newvideo.creator.MainActivity;

public class MainBindPositionRunnable implements Runnable {
    public final MainActivity activity;
    public final ClipItem item;
    public final int position;

    public MainBindPositionRunnable(MainActivity activity, ClipItem item, int position) {
        this.activity = activity;
        this.item = item;
        this.position = position;
    }

    @Override
    public void run() {
        MainActivity.getPlaybackController(activity).bindClipAt(item, position);
    }
}
