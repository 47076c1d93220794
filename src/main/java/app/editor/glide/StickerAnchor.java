/*
 * Keeps the shared stickers in insertion order, beside a map by id for lookup, and moves removed
 * stickers to a separate list. Callers reach the single instance through Holder.
 */
package app.editor.glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.editor.model.TimedSticker;

/** The process's list of timed stickers (those on the canvas, with their times), by id. */
public class StickerAnchor {
    public List<TimedSticker> items = new ArrayList<>();
    /** Stickers deleted from the canvas. */
    public List<TimedSticker> removedItems = new ArrayList<>();
    public Map<Integer, TimedSticker> idIndex = new HashMap<>();

    public static class Holder {
        public static final StickerAnchor INSTANCE = new StickerAnchor();
    }

    public TimedSticker findById(int id) {
        return idIndex.get(id);
    }

    public void add(TimedSticker sticker) {
        items.add(sticker);
        // A sticker whose id is already in the map replaces the older entry there, but both stay
        // in items.
        idIndex.put(sticker.id, sticker);
    }

    public int getCount() {
        return items.size();
    }

    public TimedSticker getAt(int index) {
        return items.get(index);
    }

    public void removeSticker(TimedSticker sticker) {
        // Only a sticker actually found in items is dropped from the index and recorded as
        // removed, so removing it a second time adds nothing.
        if (sticker != null && items.remove(sticker)) {
            idIndex.remove(sticker.id);
            removedItems.add(sticker);
        }
    }
}
