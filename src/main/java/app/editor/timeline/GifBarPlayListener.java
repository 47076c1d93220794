/*
 * Click listener that only dismisses its VideoGifBar; despite the name, nothing in it starts
 * playback.
 */
package app.editor.timeline;

import android.view.View;

import com.bradalio.newvideo.creator.view.VideoGifBar;

public class GifBarPlayListener implements View.OnClickListener {

    public final VideoGifBar gifBar;

    public GifBarPlayListener(VideoGifBar gifBar) {
        this.gifBar = gifBar;
    }

    @Override
    public void onClick(View v) {
        gifBar.dismiss();
    }
}
