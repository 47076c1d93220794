package video.render;

/**
 * Marker for the object the renderer notifies before each frame.
 */
public interface FrameListener {
}
