package app.editor.video.core.gl.layer.base;

import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * A shader layer of the preview: by itself it draws a 2D texture as it is (the image input). The
 * GL calls must run on the render thread.
 */
public class BaseLayer extends GPUImageFilter {
    public boolean initialized;

    public BaseLayer() {
        super();
    }

    public BaseLayer(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    /** Compiles the layer's program; onInitialized follows. */
    public void init() {
        onInit();
        initialized = true;
    }

    public void onSizeChanged(int width, int height) {
        onOutputSizeChanged(width, height);
    }

    /** Draws texture {@code textureId} on the quad {@code vertices} into the bound framebuffer. */
    public void draw(int textureId, FloatBuffer vertices, FloatBuffer texCoords) {
        onDraw(textureId, vertices, texCoords);
    }
}
