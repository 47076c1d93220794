package com.bradalio.newvideo.creator.gif;

import android.content.Context;
import android.util.AttributeSet;

import com.bradalio.newvideo.creator.lib.sticker.drawonview.MvStickerCanvasView;

import app.editor.gif.ImageSticker;
import app.editor.glide.StickerAnchor;
import app.editor.model.TimedSticker;
import app.editor.sticker.canvas.model.StickerItem;

/** The sticker canvas of the editor: shows each sticker only in its time and steps GIF stickers' frames. */
public class MvGifStickerCanvasView extends MvStickerCanvasView {

    public MvGifStickerCanvasView(Context context) {
        super(context);
    }

    public MvGifStickerCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the stickers whose time (in StickerAnchor) holds ms, hides the others, and moves each shown GIF to its frame. */
    public void setTime(int ms) {
        StickerAnchor anchor = StickerAnchor.Holder.INSTANCE;
        for (StickerItem item : stickers) {
            TimedSticker timed = anchor.findById(item.id);
            if (timed == null) {
                continue;
            }
            item.visible = ms >= timed.startTime && ms <= timed.endTime;
            if (item.visible && item instanceof ImageSticker) {
                ((ImageSticker) item).setTime((int) (ms - timed.startTime));
            }
        }
        invalidate();
    }
}
