/*
 * Uploads each effect picture to its own texture the first time it is drawn after clips change,
 * then every frame blends the textures of the active effects over the full quad. Whoever edits
 * clips must set clipsReady to false, or new pictures are never uploaded.
 */
package app.editor.video.core.filter;

import android.opengl.GLES20;
import android.opengl.GLUtils;

import app.editor.video.core.gl.layer.base.BaseLayer;
import app.editor.video.core.gl.layer.base.TextureCoords;
import app.editor.video.core.model.Clip;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws its input, then blends over it each effect clip whose time holds currentTime. The
 * timeline's EffectTimer sets currentTime from the playback progress.
 */
public class ImageLayer extends BaseLayer {
    public List<Clip> clips = new ArrayList<>();
    /** False when clips changed: their pictures are uploaded on the next draw. */
    public boolean clipsReady;
    /**
     * Volatile, so a write from another thread is seen by draw; draw reads it once so every clip
     * is tested against the same time.
     */
    public volatile long currentTime;

    /**
     * Effect pictures are uploaded from bitmaps top row first, so they are sampled with flipped
     * coordinates rather than the caller's texCoords.
     */
    private final FloatBuffer clipCoords = ByteBuffer.allocateDirect(TextureCoords.FLIPPED.length * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer();

    public ImageLayer() {
        clipCoords.put(TextureCoords.FLIPPED).position(0);
    }

    @Override
    public void draw(int textureId, FloatBuffer vertices, FloatBuffer texCoords) {
        super.draw(textureId, vertices, texCoords);
        if (!clipsReady) {
            for (Clip clip : clips) {
                // Textures already made are kept; a clip without a picture stays at -1 and is
                // never drawn.
                if (clip.textureId == -1 && clip.image != null) {
                    int[] tex = new int[1];
                    GLES20.glGenTextures(1, tex, 0);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex[0]);
                    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, clip.image, 0);
                    clip.textureId = tex[0];
                }
            }
            clipsReady = true;
        }
        long time = currentTime;
        GLES20.glEnable(GLES20.GL_BLEND);
        // Bitmap textures hold premultiplied alpha.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        for (Clip clip : clips) {
            // The range is half-open: a clip from 1000 to 3000 shows at 1000 and 2999 but not at
            // 3000.
            if (clip.textureId != -1 && time >= clip.startTime && time < clip.endTime) {
                super.draw(clip.textureId, vertices, clipCoords);
            }
        }
        // Blending is turned off again so the next stage draws without it.
        GLES20.glDisable(GLES20.GL_BLEND);
    }
}
