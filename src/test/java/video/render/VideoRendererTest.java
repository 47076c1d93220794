/*
 * Robolectric tests of VideoRenderer without a GL context: choosing the output layer from the
 * source's type, the one-frame skip task, how the offscreen constructor wires its chain and the
 * effects layer, and addFilter blocking while a frame drains the task queue. The inner Source acts
 * as texture and frame listener, reading the shared type field and counting frames.
 */
package video.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.editor.effect.Timeline;
import app.editor.media.EffectModel;
import app.editor.model.EffectItem;
import app.editor.video.core.filter.FilterChain;
import app.editor.video.core.filter.IdentityFilter;
import app.editor.video.core.filter.ImageLayer;
import app.editor.video.core.gl.layer.base.OutputLayer;
import com.bradalio.newvideo.creator.lib.filter.gpu.GPUFilterType;

/** The renderer's frame and task queue without a GL context (GLES calls do nothing here). */
@RunWith(RobolectricTestRunner.class)
public class VideoRendererTest {
    /**
     * Read by Source.getType on each frame; tests change it between draws to switch layers.
     */
    private int type;
    private int frames;

    /** A player as the renderer sees it: a texture of the given type, told of each frame. */
    private class Source extends EffectModel implements TextureSource, FrameListener {
        @Override
        public void onFrame() {
            frames++;
        }

        @Override
        public boolean isActive() {
            return true;
        }

        @Override
        public int getTextureId() {
            return 7;
        }

        @Override
        public int getType() {
            return type;
        }
    }

    @Test
    public void eachFrameDrawsThroughTheOutputLayerOfTheSourcesType() {
        VideoRenderer renderer = new VideoRenderer(null);
        Source source = new Source();
        renderer.textureSource = source;
        renderer.setFrameListener(source);
        // Sizes the renderer before the first draw.
        renderer.onSurfaceChanged(null, 720, 1280);

        renderer.onDrawFrame(null);
        // Type 0 makes the video output the chain's first source layer, and the first draw
        // initializes the chain and the image output.
        assertSame(renderer.videoOutput, renderer.filterChain.sourceLayers.get(0));
        assertTrue(renderer.filterChain.initialized);
        assertTrue(renderer.imageOutput.initialized);
        type = 1;
        renderer.onDrawFrame(null);
        // Type 1 swaps in the image output on the next draw.
        assertSame(renderer.imageOutput, renderer.filterChain.sourceLayers.get(0));
        // Each draw notified the listener once.
        assertEquals(2, frames);

        // Preview mode skips the next frame only.
        type = 0;
        // Preview-mode skip: the next draw keeps the image output although type is 0 again; the
        // draw after it switches back.
        renderer.taskQueue.add(new SkipDrawTask(renderer, true));
        renderer.onDrawFrame(null);
        assertSame(renderer.imageOutput, renderer.filterChain.sourceLayers.get(0));
        renderer.onDrawFrame(null);
        assertSame(renderer.videoOutput, renderer.filterChain.sourceLayers.get(0));
    }

    @Test
    public void offscreenChainTakesItsSizeAndTheEffectsLayer() {
        FilterChain chain = new FilterChain();
        chain.addLayer(new OutputLayer());
        IdentityFilter identity = new IdentityFilter();
        chain.addLayer(identity);
        VideoRenderer renderer = new VideoRenderer(1280, 720, chain);
        // The chain's second layer becomes the renderer's video filter.
        assertSame(identity, renderer.videoFilter);

        // No FilterLayer to replace: the chain keeps its two layers.
        renderer.addFilter(GPUFilterType.SEPIA);
        Timeline timeline = new Timeline();
        timeline.addEffect(new EffectItem("Flash", 0x80FFFFFF, 0, 1000));
        renderer.setProject(timeline);
        renderer.onDrawFrame(null);

        assertEquals(1280, identity.getOutputWidth());
        assertEquals(3, chain.layers.size());
        assertTrue(chain.layers.get(2) instanceof ImageLayer);
        // After the draw, the timeline's video layer is appended as a third layer, sized to the
        // renderer's 1280 width like the filter.
        assertSame(timeline.videoLayer, chain.layers.get(2));
        assertEquals(1280, timeline.videoLayer.getOutputWidth());
    }

    @Test
    public void aFilterAddedWhileAFrameDrainsTheQueueWaitsForTheDrain() throws Exception {
        VideoRenderer renderer = new VideoRenderer(null);
        // This thread's addFilter must wait for the queue to drain, so after a 300 ms join it is
        // still alive.
        Thread ui = new Thread(() -> renderer.addFilter(GPUFilterType.SEPIA));
        boolean[] waited = new boolean[1];
        renderer.taskQueue.add(() -> {
            ui.start();
            try {
                ui.join(300);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            waited[0] = ui.isAlive();
        });
        renderer.onDrawFrame(null);
        ui.join();
        assertTrue(waited[0]);
        // After the drain, the filter's task sits in the queue for the next frame.
        assertEquals(1, renderer.taskQueue.size());
    }
}
