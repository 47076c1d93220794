package app.editor.sticker.canvas.model;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * A picture on the sticker canvas. Its id is given by the canvas when it is added (from 1). matrix
 * maps the picture's own pixels to the canvas.
 */
public class StickerItem {
    public int id;
    public Matrix matrix = new Matrix();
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
}
