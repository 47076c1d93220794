/*
 * Sets the renderer's skip flag when run; the renderer clears it after skipping one frame's
 * drawing.
 */
package video.render;

public class SkipDrawTask implements Runnable {
    public final VideoRenderer renderer;
    public final boolean enabled;

    public SkipDrawTask(VideoRenderer renderer, boolean enabled) {
        this.renderer = renderer;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        renderer.skipDraw = enabled;
    }
}
