/*
 * Builds a new image layer from a timeline's effect clips and installs it in the renderer's filter
 * chain; setProject queues it so it runs on the render thread. Each non-null clip from the effects
 * is appended in order. The layer is initialized, then it either replaces the chain's last image
 * layer or is inserted right after the last identity filter. Finally the chain is resized to the
 * renderer's current view.
 */
package video.render;

import app.editor.video.core.model.Clip;
import app.editor.effect.Timeline;
import app.editor.model.EffectItem;
import app.editor.video.core.filter.FilterChain;
import app.editor.video.core.filter.IdentityFilter;
import app.editor.video.core.filter.ImageLayer;
import app.editor.video.core.gl.layer.base.BaseLayer;

public class ProjectLoadTask implements Runnable {
    public final VideoRenderer renderer;
    public final Timeline project;

    public ProjectLoadTask(VideoRenderer renderer, Timeline project) {
        this.renderer = renderer;
        this.project = project;
    }

    @Override
    public void run() {

        renderer.videoLayer = new ImageLayer();
        // The timeline and the renderer end up holding the same layer instance.
        project.videoLayer = renderer.videoLayer;

        /**
         * add the effects' clips to the video layer
         */

        int filterSize = project.effects != null ? project.effects.size() : 0;
        if (filterSize > 0) {
            for (int i = 0; i < filterSize; i++) {
                EffectItem info = project.effects != null && i >= 0 && i < project.effects.size() ?
                        project.effects.get(i) : null;
                if (info != null) {
                    Clip clip = info.getClip();
                    if (clip != null) {
                        ImageLayer videoLayer = renderer.videoLayer;

                        videoLayer.clips.add(clip);
                        // Reset after each added clip, marking the clip list as not ready.
                        videoLayer.clipsReady = false;
                    }
                }
            }
        }

        BaseLayer videoLayer = renderer.videoLayer;
        videoLayer.init();
        videoLayer.onInitialized();

        /**
         * replace video layer in filter chain
         */
        FilterChain filterChain = renderer.filterChain;
        ImageLayer ivl = renderer.videoLayer;

        if(filterChain.layers != null) {

            int oldVideoInd = -1;
            int identityInd = -1;
            // There is no break, so for each type the last matching index wins.
            for (int i = 0; i < filterChain.layers.size(); i++) {
                BaseLayer videoL = filterChain.layers.get(i);
                if (videoL instanceof ImageLayer) {
                    oldVideoInd = i;
                }
                if (videoL instanceof IdentityFilter) {
                    identityInd = i;
                }
            }
            // Example: for layers [A, identity, filter] with no image layer, identityInd is 1 and
            // the new layer goes to index 2, pushing the filter to 3. If neither type is found,
            // the layer is built but not placed in the chain.
            if (oldVideoInd != -1 && ivl != null) {
                filterChain.layers.set(oldVideoInd, ivl);
            } else if (identityInd != -1 && ivl != null) {
                filterChain.layers.add(identityInd + 1, ivl);
            }
            filterChain.updateLayers();
        }

        filterChain.onSizeChanged(renderer.viewWidth, renderer.viewHeight);
    }
}
