package app.editor.video.core.filter;

import app.editor.video.core.gl.layer.base.BaseLayer;

/** Fixed stages of the chain by number. */
public class FilterFactory {
    /** 16 is the stage the renderer puts after its input: it copies the frame unchanged. */
    public static BaseLayer create(int type) {
        return new BaseLayer();
    }
}
