package app.editor.timeline;

import app.editor.model.TimedSticker;

/**
 * Timeline item of a text on the text row: a TimedStickerItem, whose edits are mirrored into a
 * shared TimedSticker.
 */
public class TimedEffectItem extends TimedStickerItem {

    public TimedEffectItem(TimedSticker range, long start, long end, float speed, float volume) {
        // The passed span is overwritten with these times, so the caller's object changes too.
        super(range, start, end, speed, volume);
    }
}
