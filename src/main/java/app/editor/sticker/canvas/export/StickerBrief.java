package app.editor.sticker.canvas.export;

import android.graphics.Bitmap;

/**
 * One exported sticker: the PNG at path (the sticker as shown, scaled to the output width), its
 * place in output pixels, and the values of its translation (offset), matrix (rotation) and
 * scaling (scale) matrices, the arrays StickerCanvasController's *WithMatrix methods take back.
 * bitmap is the written picture; the caller recycles it.
 */
public class StickerBrief {
    public String path;
    public int id;
    public float left;
    public float top;
    public int width;
    public int height;
    public float[] offset;
    public float[] rotation;
    public float[] scale;
    public Bitmap bitmap;
}
