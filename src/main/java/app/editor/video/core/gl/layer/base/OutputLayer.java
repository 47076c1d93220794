package app.editor.video.core.gl.layer.base;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

/** The video input: draws the external OES texture that the player's SurfaceTexture fills. */
public class OutputLayer extends BaseLayer {
    private static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform samplerExternalOES inputImageTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";

    private int textureId = -1;

    public OutputLayer() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public void draw(int textureId, FloatBuffer vertices, FloatBuffer texCoords) {
        this.textureId = textureId;
        // No 2D texture for the base class to bind: onDrawArraysPre binds the OES one.
        onDraw(-1, vertices, texCoords);
    }

    @Override
    protected void onDrawArraysPre() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniform1i(getUniformTexture(), 0);
    }
}
