/*
 * Links the timeline strip's horizontal scroll to playback. Each scroll step adds dx to the
 * activity's tracked offset and moves the effect, music, text and sticker layouts by the opposite
 * amount, so they stay in line with the strip. Any change of scroll state pauses the main player.
 * When scrolling stops, the offset is converted to a time, the player seeks there, and the time is
 * shown.
 */
package app.editor;

import androidx.recyclerview.widget.RecyclerView;

import app.editor.util.UnitConverter;
import app.util.FileUtil;

import com.bradalio.newvideo.creator.MainActivity;

public class MainScrollListener extends RecyclerView.OnScrollListener {
    public final MainActivity activity;

    public MainScrollListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // This runs on every state change, including the start of a drag, so playback does not
        // continue while the user scrolls.
        if (MainActivity.getPlaybackController(activity).isPlaying()) {
            MainActivity.getPlaybackController(activity).pause();
        }
        // Example: with a unitWidth of 200 px, an offset of 500 px gives 500 * 3000 / 200 = 7500
        // ms. seekTo clamps the result to between 0 and the total length.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // scroll offset to playback time, 3000 ms per segment width
            MainActivity.getPlaybackController(activity).seekTo((long) (MainActivity.getScrollOffset(activity) * 3000.0f / UnitConverter.unitWidth));
            // The text shows the player's position after the seek, which is already clamped, not
            // the raw computed time.
            if (MainActivity.getCurrentMsText(activity) != null) {
                MainActivity.getCurrentMsText(activity).setText(FileUtil.formatTime(MainActivity.getPlaybackController(activity).currentPosition));
            }
        }
        FileUtil.logD("haoran MainActivity", "onScrollStateChangedL:" + newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // The offset is the running sum of dx kept on the activity, not a value read back from the
        // recycler.
        MainActivity.setScrollOffset(activity, MainActivity.getScrollOffset(activity) + dx);
        if (MainActivity.getEffectLayout(activity) != null) {
            // Each overlay layout moves by the opposite of dx, and any layout that is null is
            // skipped.
            MainActivity.getEffectLayout(activity).offsetBy(0 - dx);
        }
        if (MainActivity.getMusicLayout(activity) != null) {
            MainActivity.getMusicLayout(activity).offsetBy(0 - dx);
        }
        if (MainActivity.getTextLayout(activity) != null) {
            MainActivity.getTextLayout(activity).offsetBy(0 - dx);
        }
        if (MainActivity.getStickerLayout(activity) != null) {
            MainActivity.getStickerLayout(activity).offsetBy(0 - dx);
        }
    }
}
