/*
 * Re-applies the renderer's current view size to a filter chain; the chain-adopting renderer
 * constructor queues it for the first frame.
 */
package video.render;

import app.editor.video.core.filter.FilterChain;

public class SizeChangeTask implements Runnable {
    public final VideoRenderer renderer;
    public final FilterChain filterChain;

    public SizeChangeTask(VideoRenderer renderer, FilterChain filterChain) {
        this.renderer = renderer;
        this.filterChain = filterChain;
    }

    @Override
    public void run() {
        filterChain.onSizeChanged(renderer.viewWidth, renderer.viewHeight);
    }
}
