package app.editor.timeline;

import android.content.Context;

import app.editor.model.TimedSticker;
import app.editor.util.UnitConverter;

/**
 * Timeline item whose edits are mirrored into a shared TimedSticker.
 */
public class TimedStickerItem extends TimeRange {
    /** The bounds a trim may reach: the end of the previous item and the start of the next. */
    public long minStartTime;
    public long maxEndTime;
    public TimedSticker range;

    public TimedStickerItem(TimedSticker range, long start, long end, float speed, float volume) {
        // The passed span is overwritten with these times, so the caller's object changes too.
        super(start, end, speed, volume);
        this.range = range;
        this.range.startTime = start;
        this.range.endTime = end;
    }

    @Override
    public void setEndTime(long endTime) {
        this.endTime = endTime;
        long duration = this.endTime - this.startTime;
        if (duration + range.startTime != range.endTime) {
            range.endTime = range.startTime + duration;
        }

    }

    @Override
    public int getDefaultWidth(Context context) {

        if (range != null) {

            return (int) (UnitConverter.toPixels(4000L));
        } else {
            return 0;
        }
    }
}
