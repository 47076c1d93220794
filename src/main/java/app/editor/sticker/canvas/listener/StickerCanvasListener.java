package app.editor.sticker.canvas.listener;

import app.editor.sticker.canvas.model.StickerItem;

/** What the sticker canvas reports: selection, focus, additions, changes, deletion and reset. */
public interface StickerCanvasListener {
    void onEditStart();

    void onStickerSelected(StickerItem item);

    void onStickerFocused(StickerItem item);

    void onStickerAdded(StickerItem item);

    void onStickerChanged(StickerItem item);

    /** The current sticker was deleted on the canvas. */
    void onStickerCleared();

    /** Every sticker was removed. */
    void onStickersReset();

    void onStickerDrawn(StickerItem item);
}
