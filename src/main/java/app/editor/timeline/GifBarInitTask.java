/*
 * Runnable that, when run, has the VideoGifBar refresh itself using its own context.
 */
package app.editor.timeline;

import com.bradalio.newvideo.creator.view.VideoGifBar;

public class GifBarInitTask implements Runnable {

    public final VideoGifBar gifBar;

    public GifBarInitTask(VideoGifBar gifBar) {
        this.gifBar = gifBar;
    }

    @Override
    public void run() {
        gifBar.refresh(gifBar.getContext());
    }
}
