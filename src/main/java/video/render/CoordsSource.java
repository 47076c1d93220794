/*
 * Supplies vertex and texture coordinates; the renderer reads only texture coordinates.
 */
package video.render;

public interface CoordsSource {
    public float[] getVertexCoords();

    public float[] getTextureCoords();
}
