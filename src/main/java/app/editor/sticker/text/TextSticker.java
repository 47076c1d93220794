package app.editor.sticker.text;

import app.editor.sticker.canvas.model.StickerItem;

import com.bradalio.newvideo.creator.lib.text.MvTextDrawer;

/** A text on the sticker canvas; its bitmap is what its drawer renders. */
public class TextSticker extends StickerItem {
    public MvTextDrawer drawer;

    public TextSticker(int canvasWidth, MvTextDrawer drawer) {
        super(canvasWidth);
        this.drawer = drawer;
        setBitmap(drawer.createBitmap());
    }
}
