package app.editor.timeline;

import android.content.Context;

/**
 * An item on a track row (EffectLayout): its span of time in ms, and where the row draws it:
 * speed holds its left x on screen and volume its y (the top of its track). Subclasses define its
 * default width.
 */
public abstract class TimeRange {

    public long startTime;
    public long endTime;
    public float speed;
    public float volume;

    public TimeRange(long startTime, long endTime, float speed, float volume) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.speed = speed;
        this.volume = volume;
    }

    /**
     * Subclasses override this to keep linked data in step with the new end.
     */
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public abstract int getDefaultWidth(Context context);
}
