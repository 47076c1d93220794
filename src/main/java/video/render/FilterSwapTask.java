/*
 * Replaces the filter chain's existing GPU filter layer with a new one of the requested type, run
 * from the renderer's task queue on the render thread. Only the first filter layer found is
 * swapped. If the chain has none, nothing is added, but the chain is still resized to the
 * renderer's current view size.
 */
package video.render;

import app.editor.video.core.filter.FilterChain;
import app.editor.video.core.filter.FilterLayer;
import app.editor.video.core.gl.layer.base.BaseLayer;

import com.bradalio.newvideo.creator.lib.filter.gpu.GPUFilterType;

public class FilterSwapTask implements Runnable {
    public final VideoRenderer renderer;
    public final GPUFilterType filterType;

    public FilterSwapTask(VideoRenderer renderer, GPUFilterType type) {
        this.renderer = renderer;
        this.filterType = type;
    }

    @Override
    public void run() {

        FilterChain filterChain = renderer.filterChain;
        /**
         * replace old filter layer if exist
         */
        BaseLayer newFilter = null;
        // Stays -1 when the chain holds no FilterLayer, which leaves the chain untouched.
        int oldFilterInd = -1;
        for (int i = 0; i < filterChain.layers.size(); i++) {
            if (filterChain.layers.get(i) instanceof FilterLayer) {
                oldFilterInd = i;
                break;
            }
        }
        if (oldFilterInd != -1) {
            newFilter = new FilterLayer(filterType);
            filterChain.layers.set(oldFilterInd, newFilter);
            filterChain.updateLayers();
        }
        /**
         * initialize new filter layer
         */
        if (newFilter != null) {
            // Only the freshly created layer needs setup; the other layers in the chain keep their
            // existing state.
            newFilter.init();
            newFilter.onInitialized();
        }
        filterChain.onSizeChanged(renderer.viewWidth, renderer.viewHeight);
    }
}
