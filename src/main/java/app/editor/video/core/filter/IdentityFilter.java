package app.editor.video.core.filter;

import app.editor.video.core.gl.layer.base.BaseLayer;

import java.nio.FloatBuffer;

/**
 * Draws its input unchanged on the quad {@code cubeBuffer}, which the renderer sets each frame: the
 * shown frame fitted into the view. Without it the input fills the view.
 */
public class IdentityFilter extends BaseLayer {
    public FloatBuffer cubeBuffer;

    @Override
    public void draw(int textureId, FloatBuffer vertices, FloatBuffer texCoords) {
        super.draw(textureId, cubeBuffer != null ? cubeBuffer : vertices, texCoords);
    }
}
