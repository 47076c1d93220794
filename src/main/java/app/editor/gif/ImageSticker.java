package app.editor.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import app.editor.sticker.canvas.model.StickerItem;
import pl.droidsonroids.gif.GifDecoder;
import pl.droidsonroids.gif.InputSource;

/**
 * A GIF sticker. Its bitmap holds the frame shown; setTime steps it. sourceType 0 means path is
 * an asset path, 1 a file.
 */
public class ImageSticker extends StickerItem {
    public int sourceType;
    public String path;
    public GifDecoder decoder;

    public ImageSticker(int canvasWidth) {
        super(canvasWidth);
    }

    /** Opens the GIF and shows its first frame. The decoder is native: where it does not load, this fails with an IOException. */
    public void load(InputSource source) throws IOException {
        try {
            decoder = new GifDecoder(source);
        } catch (LinkageError e) {
            throw new IOException("GIF decoder not available", e);
        }
        setBitmap(Bitmap.createBitmap(decoder.getWidth(), decoder.getHeight(), Bitmap.Config.ARGB_8888));
        setTime(0);
    }

    public void load(String path) throws IOException {
        load(new InputSource.FileSource(path));
    }

    /** Shows the GIF's first frame as a still picture, for where its decoder can't be made. */
    public boolean loadStill(Context context) {
        try (InputStream in = sourceType == 0 ? context.getAssets().open(path) : new FileInputStream(path)) {
            setBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            return false;
        }
        return bitmap != null && bitmap.getWidth() > 0;
    }

    /** Shows the frame at ms into the GIF, looping. */
    public void setTime(int ms) {
        if (decoder == null || bitmap == null || bitmap.isRecycled()) {
            return;
        }
        int duration = decoder.getDuration();
        decoder.seekToTime(duration > 0 ? Math.max(ms, 0) % duration : 0, bitmap);
    }
}
