package app.editor.media;

import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * The preview player as the renderer and the effect panel see it: the length of the whole
 * timeline and a hook the renderer calls on the GL thread before each frame.
 */
public abstract class EffectModel {
    /** The sum of the clips' lengths, in ms. */
    public long totalDuration;

    /** Called by the renderer on the GL thread before it draws a frame. */
    public abstract void onFrame();

    /** Holds the ExoPlayer that ReleaseTask tears down. */
    public static class PlayerHolder {
        public SimpleExoPlayer player;
    }
}
