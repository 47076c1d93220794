/*
 * Acts as one layer made of many, using count - 1 offscreen RGBA textures of the chain's size.
 * Those textures are made lazily on the first draw and deleted whenever the size or the layer list
 * changes, so onSizeChanged must run before the first draw. Its GL calls, including the deletes
 * addLayer triggers once framebuffers exist, need the GL context current on the calling thread.
 */
package app.editor.video.core.filter;

import android.opengl.GLES20;

import app.editor.video.core.gl.layer.base.BaseLayer;
import app.editor.video.core.gl.layer.base.TextureCoords;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The layers of the preview, drawn in order: each one into a framebuffer texture that the next
 * one reads, the last one into the framebuffer bound when draw is called. The first stage reads
 * the input texture: it is sourceLayers slot 0 (the first layer added until the renderer puts the
 * output layer of the texture's type there).
 */
public class FilterChain extends BaseLayer {
    public List<BaseLayer> layers = new ArrayList<>();
    public List<BaseLayer> sourceLayers = new ArrayList<>();

    /**
     * Stages after the first read a framebuffer texture of the chain's own size, not the caller's
     * input, so they use these fixed coordinates instead of the caller's texCoords.
     */
    private final FloatBuffer frameCoords = ByteBuffer.allocateDirect(TextureCoords.DEFAULT.length * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer();
    private int[] frameBuffers;
    private int[] frameTextures;
    private int width;
    private int height;

    public FilterChain() {
        // Slot 0 starts empty so that addLayer can tell whether a source stage has been chosen
        // yet.
        sourceLayers.add(null);
        frameCoords.put(TextureCoords.DEFAULT).position(0);
    }

    public void addLayer(BaseLayer layer) {
        layers.add(layer);
        if (sourceLayers.get(0) == null) {
            sourceLayers.set(0, layer);
        }
        updateLayers();
    }

    /** Call after changing {@code layers}: the framebuffers are made again for the new count. */
    public void updateLayers() {
        destroyFrameBuffers();
    }

    @Override
    public void init() {
        for (BaseLayer layer : layers) {
            if (!layer.initialized) {
                layer.init();
                layer.onInitialized();
            }
        }
        initialized = true;
    }

    @Override
    public void onInitialized() {
    }

    @Override
    public void onSizeChanged(int width, int height) {
        this.width = width;
        this.height = height;
        for (BaseLayer layer : layers) {
            layer.onSizeChanged(width, height);
        }
        destroyFrameBuffers();
    }

    @Override
    public void draw(int textureId, FloatBuffer vertices, FloatBuffer texCoords) {
        int count = layers.size();
        if (count == 0) {
            return;
        }
        // With three layers two framebuffers are made: stage 0 draws into the first, stage 1 reads
        // its texture into the second, stage 2 reads that into the caller's target. One layer
        // needs none and draws straight to the target.
        if (frameBuffers == null) {
            createFrameBuffers(count - 1);
        }
        int[] target = new int[1];
        // The binding on entry is the chain's final target, so the chain renders into whatever
        // framebuffer its caller chose.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, target, 0);
        GLES20.glViewport(0, 0, width, height);
        int input = textureId;
        for (int i = 0; i < count; i++) {
            // When slot 0 is set it replaces layers.get(0) as the first stage; the layer at index
            // 0 is then not drawn.
            BaseLayer layer = i == 0 && sourceLayers.get(0) != null ? sourceLayers.get(0) : layers.get(i);
            boolean last = i == count - 1;
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, last ? target[0] : frameBuffers[i]);
            // Intermediate textures are cleared to transparent; the target is not, so the last
            // stage draws over what the caller left there.
            if (!last) {
                GLES20.glClearColor(0, 0, 0, 0);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }
            layer.draw(input, vertices, i == 0 ? texCoords : frameCoords);
            if (!last) {
                input = frameTextures[i];
            }
        }
    }

    private void createFrameBuffers(int count) {
        frameBuffers = new int[count];
        frameTextures = new int[count];
        GLES20.glGenFramebuffers(count, frameBuffers, 0);
        GLES20.glGenTextures(count, frameTextures, 0);
        for (int i = 0; i < count; i++) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameTextures[i]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            // Each texture becomes colour attachment 0 of its framebuffer, holding no data until a
            // stage draws into it.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, frameTextures[i], 0);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    private void destroyFrameBuffers() {
        if (frameBuffers != null) {
            GLES20.glDeleteTextures(frameTextures.length, frameTextures, 0);
            GLES20.glDeleteFramebuffers(frameBuffers.length, frameBuffers, 0);
            frameBuffers = null;
            frameTextures = null;
        }
    }
}
