package app.editor.video.core.gl.layer.base;

/** Texture coordinates of a quad, in the renderer's vertex order (bottom-left, bottom-right, top-left, top-right). */
public class TextureCoords {
    public static final float[] DEFAULT = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };

    /** The same quad for a texture uploaded from a Bitmap, whose first row is the top. */
    public static final float[] FLIPPED = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };
}
