/*
 * Connects a MvStickerCanvasView to the editor. It adds GIF stickers (from assets or files) and
 * bitmap stickers to the canvas, either at an automatic corner placement or with saved matrices.
 * It also receives the canvas's StickerCanvasListener callbacks and forwards selection, change,
 * clear and reset events to the registered listeners. currentSticker and selectedIndex track the
 * selection; both the canvas callbacks and selectSticker update them. Bitmaps added here are
 * remembered so that onStickerCleared can recycle the one belonging to the removed sticker.
 */
package app.editor.glide;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import app.editor.gif.ImageSticker;
import app.editor.sticker.canvas.model.StickerItem;
import app.editor.sticker.canvas.listener.StickerCanvasListener;
import app.editor.sticker.text.TextSticker;

import com.bradalio.newvideo.creator.lib.sticker.drawonview.MvStickerCanvasView;
import com.bradalio.newvideo.creator.lib.text.MvInstaTextView3;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.InputSource;

public class StickerCanvasController implements StickerCanvasListener {

    /**
     * Bitmaps handed to the two bitmap methods; onStickerCleared drops and recycles the one
     * belonging to the cleared sticker, so a caller must not draw or reuse a bitmap after its
     * sticker is cleared.
     */
    public List<Bitmap> bitmaps = new ArrayList<>(); // 用于清除的Bitmap

    public MvStickerCanvasView canvasView;

    /**
     * Created only when the constructor gets a non-null view; while it is null, addListener
     * ignores new listeners and no event is forwarded.
     */
    public List<StickerCanvasListener> listeners;

    /**
     * Id of currentSticker, or -1 when nothing is selected; onStickerFocused leaves it unchanged.
     */
    public int selectedIndex = -1;

    public StickerItem currentSticker;

    public int currentTime;

    public StickerCanvasController(MvStickerCanvasView canvasView) {
        this.canvasView = canvasView;
        if (this.canvasView != null) {
            this.canvasView.prepare();
            this.canvasView.reset();
            // Registers this controller as the canvas callback, which is how the
            // StickerCanvasListener methods below receive canvas events.
            this.canvasView.setStickerCallBack(this);
            listeners = new ArrayList<>();
        }
    }

    public StickerAnchor anchor;

    /** The text editor that opens a tapped text sticker. */
    public MvInstaTextView3 textView;

    public void bindTextView(MvInstaTextView3 textView) {
        this.textView = textView;
    }

    /** Makes a sticker just added (or a text just edited) the selected one on the canvas. */
    public void syncSticker(StickerItem sticker) {
        selectSticker(sticker);
    }

    /**
     * Adds a GIF sticker from assets (type 0) or from a file path and places it automatically; it
     * returns null only when both animated and still loading fail. location_x and location_y act
     * as the right and bottom bounds for placement, and location_x also sets the size.
     */
    public StickerItem addAssetSticker(Context context, int type, String path,
                                       int location_x, int location_y) {
        ImageSticker imageSticker = new ImageSticker(location_x);

        try {
            // Type 0 reads from assets, and any other value treats path as a filesystem path.
            imageSticker.sourceType = type;
            imageSticker.path = path;
            if (type == 0) { // assets scheme
                AssetManager assetManager = context.getAssets();
                InputSource source = new InputSource.AssetSource(assetManager, path);
                imageSticker.load(source);
            } else { // absolute path
                imageSticker.load(path);
            }
        } catch (IOException e1) {
            // Where the GIF decoder can't be made, the GIF stays still on its first frame; a GIF
            // that can't be read at all adds no sticker.
            e1.printStackTrace();
            if (!imageSticker.loadStill(context)) {
                return null;
            }
        }
        float ZOOM = 2; // 2屏
        // Scales the sticker to half of location_x: with location_x 1080 and a GIF 270 wide, scale
        // = 1080 / 2 / 270 = 2, so it is drawn 540 wide. Because ZOOM is a float, the division
        // keeps its fraction.
        float scale = (float) location_x / ZOOM / imageSticker.getWidth();
        // matrix stays identity; the placement lives only in translate and scaleMatrix, which
        // addSticker receives as separate arguments.
        Matrix matrix = new Matrix();
        Matrix translate = new Matrix();
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.postScale(scale, scale);

        // The number of stickers already on the canvas picks a corner: 1 gives right-top, 2
        // left-bottom, 3 right-bottom, and any other count left-top, each 30 pixels in from the
        // bounds. Every offset also adds width*(scale-1)/2 or height*(scale-1)/2; with the numbers
        // above, the left-top x is 30 + 270*(2-1)/2 = 165.
        if (canvasView.getStickers().size() == 1) {
            translate.postTranslate(location_x - imageSticker.getWidth() * scale +
                    imageSticker.getWidth() * (scale - 1) / 2 - 30, 30 + imageSticker.getHeight() * (scale - 1) / 2);
        } else if (canvasView.getStickers().size() == 2) {
            translate.postTranslate(30 + imageSticker.getWidth() * (scale - 1) / 2,
                    location_y - imageSticker.getHeight() * scale + imageSticker.getHeight() * (scale - 1) / 2 - 30);
        } else if (canvasView.getStickers().size() == 3) {
            translate.postTranslate(location_x - imageSticker.getWidth() * scale +
                            imageSticker.getWidth() * (scale - 1) / 2 - 30,
                    location_y - imageSticker.getHeight() * scale + imageSticker.getHeight() * (scale - 1) / 2 - 30);
        } else {
            translate.postTranslate(30 + imageSticker.getWidth() * (scale - 1) / 2, 30 + imageSticker.getHeight() * (scale - 1) / 2);
        }

        canvasView.addSticker(imageSticker, matrix, translate, scaleMatrix);

        // The new sticker becomes currentSticker, but the canvas selection is cleared and neither
        // selectedIndex nor the listeners are updated; selectSticker or syncSticker highlights it.
        canvasView.clearSelection();
        currentSticker = imageSticker;
        canvasView.invalidate();
        return imageSticker;
    }

    /**
     * Adds a GIF sticker with a saved placement instead of the automatic one; loading and load
     * failure work as in addAssetSticker. The arrays map, in order, to translation, base matrix
     * and scaling. Each must hold the 9 values Matrix.setValues reads; a null array or one of any
     * other length leaves that part as identity.
     */
    public StickerItem addStickerWithMatrix(Context context, int type, String path,
                                            int location_x, int location_y, float[] matrixValues1, float[] matrixValues2, float[] matrixValues3) {
        ImageSticker imageSticker = new ImageSticker(location_x);

        try {
            imageSticker.sourceType = type;
            imageSticker.path = path;
            if (type == 0) { // assets scheme
                AssetManager assetManager = context.getAssets();
                InputSource source = new InputSource.AssetSource(assetManager, path);
                imageSticker.load(source);
            } else { // absolute path
                imageSticker.load(path);
            }
        } catch (IOException e1) {
            e1.printStackTrace();
            if (!imageSticker.loadStill(context)) {
                return null;
            }
        }

        Matrix matrix = new Matrix();
        Matrix translation = new Matrix();
        Matrix scaling = new Matrix();

        if (matrixValues1 != null && matrixValues1.length == 9) {
            translation.setValues(matrixValues1);
        }

        if (matrixValues2 != null && matrixValues2.length == 9) {
            matrix.setValues(matrixValues2);
        }

        if (matrixValues3 != null && matrixValues3.length == 9) {
            scaling.setValues(matrixValues3);
        }

        canvasView.addSticker(imageSticker, matrix, translation, scaling);

        canvasView.clearSelection();
        currentSticker = imageSticker;
        canvasView.invalidate();
        return imageSticker;
    }

    /**
     * Adds a bitmap sticker using the same corner rule as addAssetSticker but scaled to a fifth of
     * location_x: location_x 1000 and a sticker 100 wide give scale 1000 / 5 / 100 = 2. A null,
     * recycled or empty bitmap, or a non-positive location, returns null without touching the
     * canvas.
     */
    public StickerItem addBitmapSticker(Bitmap bitmap,
                                        int location_x, int location_y) {

        // 判断bitmap是否有效
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }

        if (bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) return null;

        // Both values must be positive; zero or a negative number in either returns null.
        if (location_x > 0 && location_y > 0) {

        } else {
            // 未生效
            return null;
        }

        StickerItem imageSticker = new StickerItem(location_x);
        imageSticker.setBitmap(bitmap);
        float ZOOM = 5; // 5屏
        float scale = location_x / ZOOM / imageSticker.getWidth();
        Matrix matrix = new Matrix();
        Matrix translate = new Matrix();
        Matrix scaleMatrix = new Matrix();

        scaleMatrix.postScale(scale, scale);

        if (canvasView.getStickers().size() == 1) {
            translate.postTranslate(location_x - imageSticker.getWidth() * scale +
                    imageSticker.getWidth() * (scale - 1) / 2 - 30, 30 + imageSticker.getHeight() * (scale - 1) / 2);
        } else if (canvasView.getStickers().size() == 2) {
            translate.postTranslate(30 + imageSticker.getWidth() * (scale - 1) / 2,
                    location_y - imageSticker.getHeight() * scale + imageSticker.getHeight() * (scale - 1) / 2 - 30);
        } else if (canvasView.getStickers().size() == 3) {
            translate.postTranslate(location_x - imageSticker.getWidth() * scale +
                            imageSticker.getWidth() * (scale - 1) / 2 - 30,
                    location_y - imageSticker.getHeight() * scale + imageSticker.getHeight() * (scale - 1) / 2 - 30);
        } else {
            translate.postTranslate(30 + imageSticker.getWidth() * (scale - 1) / 2, 30 + imageSticker.getHeight() * (scale - 1) / 2);
        }
        // Registered only after all checks pass, so the only bitmaps onStickerCleared can recycle
        // are ones actually placed on the canvas.
        bitmaps.add(bitmap);

        canvasView.addSticker(imageSticker, matrix, translate, scaleMatrix);

        canvasView.clearSelection();
        currentSticker = imageSticker;
        canvasView.invalidate();
        return imageSticker;
    }

    /**
     * Bitmap counterpart of addStickerWithMatrix: it runs the same checks as addBitmapSticker,
     * then applies the saved 9-value arrays for translation, base matrix and scaling.
     */
    public StickerItem addBitmapStickerWithMatrix(Bitmap bitmap,
                                                  int location_x, int location_y, float[] matrixValues1, float[] matrixValues2, float[] matrixValues3) {
        // 判断bitmap是否有效
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }

        if (bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) return null;

        if (location_x > 0 && location_y > 0) {

        } else {
            // 未生效
            return null;
        }

        StickerItem imageSticker = new StickerItem(location_x);
        imageSticker.setBitmap(bitmap);

        Matrix matrix = new Matrix();
        Matrix translation = new Matrix();
        Matrix scaling = new Matrix();

        if (matrixValues1 != null && matrixValues1.length == 9) {
            translation.setValues(matrixValues1);
        }

        if (matrixValues2 != null && matrixValues2.length == 9) {
            matrix.setValues(matrixValues2);
        }

        if (matrixValues3 != null && matrixValues3.length == 9) {
            scaling.setValues(matrixValues3);
        }

        bitmaps.add(bitmap);

        canvasView.addSticker(imageSticker, matrix, translation, scaling);

        canvasView.clearSelection();
        currentSticker = imageSticker;
        canvasView.invalidate();
        return imageSticker;
    }

    @Override
    public void onEditStart() {
    }

    /**
     * Called by the canvas; stores the selection, maps null to -1, and forwards the same sticker
     * to every listener in the order the listeners were added.
     */
    @Override
    public void onStickerSelected(StickerItem sticker) {
        currentSticker = sticker;
        if (currentSticker != null) {
            selectedIndex = currentSticker.id;
        } else {
            selectedIndex = -1;
        }
        // dispatch
        if (listeners != null) {
            for (StickerCanvasListener listener : listeners) {
                listener.onStickerSelected(sticker);
            }
        }
    }

    @Override
    public void onStickerFocused(StickerItem sticker) {
        // Focus (a tap on the selected sticker) changes only currentSticker. selectedIndex is left
        // as is and listeners are not notified; a text sticker opens in the text editor.
        currentSticker = sticker;
        if (textView != null && sticker instanceof TextSticker) {
            textView.editSticker((TextSticker) sticker);
        }
    }

    /**
     * Selects from code rather than from the canvas: it moves the canvas highlight to the
     * sticker's id and redraws, but notifies no listener. Passing null only resets currentSticker
     * and selectedIndex and leaves the canvas highlight as it is.
     */
    public void selectSticker(StickerItem sticker) {
        currentSticker = sticker;
        if (currentSticker != null) {
            selectedIndex = currentSticker.id;
            if (canvasView != null) {
                canvasView.clearSelection();
                canvasView.setCurSelected(selectedIndex);
                canvasView.invalidate();
            }
        } else {
            selectedIndex = -1;
        }
    }

    @Override
    public void onStickerAdded(StickerItem sticker) {

    }

    /**
     * Forwards the change as received; the controller's own selection state is not touched.
     */
    @Override
    public void onStickerChanged(StickerItem sticker) {

        // dispatch
        if (listeners != null) {
            for (StickerCanvasListener listener : listeners) {
                listener.onStickerChanged(sticker);
            }
        }
    }

    /**
     * Removes the selected sticker from the canvas. If its bitmap is one of bitmaps, compared by
     * reference, that bitmap is dropped and recycled; GIF stickers and bitmaps not added through
     * this controller are not recycled here. Listeners are told even when nothing was selected.
     */
    @Override
    public void onStickerCleared() {
        if (currentSticker != null) {

            canvasView.removeCurrentSticker();

            Bitmap bitmap = currentSticker.getBitmap();
            for (int i = 0; i < bitmaps.size(); i++) {
                if (bitmap == bitmaps.get(i)) {
                    bitmaps.remove(bitmap);
                    bitmap.recycle();
                    // Stops at the first match: the bitmap is already recycled and the list has
                    // shrunk, so the later indexes have shifted.
                    break;
                }
            }
            currentSticker = null;
            selectedIndex = -1;
        }

        // dispatch
        if (listeners != null) {
            for (StickerCanvasListener listener : listeners) {
                listener.onStickerCleared();
            }
        }
    }


    /**
     * Clears the selection state and forwards the reset to the listeners.
     */
    @Override
    public void onStickersReset() {
        currentSticker = null;
        selectedIndex = -1;
        // dispatch
        if (listeners != null) {
            for (StickerCanvasListener listener : listeners) {
                listener.onStickersReset();
            }
        }
    }

    @Override
    public void onStickerDrawn(StickerItem sticker) {

    }

    /**
     * Listeners are kept in insertion order and may be added more than once; a duplicate receives
     * each event once per entry.
     */
    public void addListener(StickerCanvasListener listener) {
        if (listeners != null) {
            listeners.add(listener);
        }
    }

}
