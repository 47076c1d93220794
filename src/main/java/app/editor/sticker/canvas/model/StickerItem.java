package app.editor.sticker.canvas.model;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * A picture on the sticker canvas. Its id is given by the canvas when it is added (from 1). matrix
 * maps the picture's own pixels to the canvas; it is made of three parts: translation, then
 * rotation and scaling about the picture's centre (the three matrices the canvas is given).
 */
public class StickerItem {
    public int id;
    public Matrix matrix = new Matrix();
    public Matrix translation = new Matrix();
    public Matrix rotation = new Matrix();
    public Matrix scaling = new Matrix();
    /** False while the sticker is outside its time: it is neither drawn nor touched. */
    public boolean visible = true;
    /** The width of the canvas the sticker was made for. */
    public int canvasWidth;
    public Bitmap bitmap;

    public StickerItem(int canvasWidth) {
        this.canvasWidth = canvasWidth;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getWidth() {
        return bitmap != null ? bitmap.getWidth() : 0;
    }

    public int getHeight() {
        return bitmap != null ? bitmap.getHeight() : 0;
    }

    /** matrix = translation x (rotation x scaling about the centre). */
    public void updateMatrix() {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        matrix.setTranslate(-cx, -cy);
        matrix.postConcat(scaling);
        matrix.postConcat(rotation);
        matrix.postTranslate(cx, cy);
        matrix.postConcat(translation);
    }

    /** Takes a picture of another size and keeps the sticker's centre where it is. */
    public void replaceBitmap(Bitmap newBitmap) {
        float dx = (getWidth() - (newBitmap != null ? newBitmap.getWidth() : 0)) / 2f;
        float dy = (getHeight() - (newBitmap != null ? newBitmap.getHeight() : 0)) / 2f;
        setBitmap(newBitmap);
        translation.preTranslate(dx, dy);
        updateMatrix();
    }
}
