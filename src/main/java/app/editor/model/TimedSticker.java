package app.editor.model;

import app.editor.sticker.canvas.model.StickerItem;

/**
 * A canvas sticker with the time it shows: id (the sticker's), type (2 text, 3 GIF, else an image
 * sticker), and its start and end in ms.
 */
public class TimedSticker {
    public int id;
    public int type;
    public StickerItem sticker;
    public long startTime;
    public long endTime;
}
