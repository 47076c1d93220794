package video.render;

/**
 * Supplies the vertex coordinates the renderer uses to place the media in the view.
 */

public interface CubeCoordsSource {
    /**
     * Computes vertex coordinates for the given view size. Returning null keeps the current coordinates.
     *
     * @param viewWidth
     * @param viewHeight
     */
    public float[] computeCubeCoords(int viewWidth, int viewHeight);
}
