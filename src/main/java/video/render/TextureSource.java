/*
 * Reports whether a texture is ready, its id and its kind.
 */
package video.render;

public interface TextureSource {
    boolean isActive();
    int getTextureId();
    int getType();
}
