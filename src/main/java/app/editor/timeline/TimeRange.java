package app.editor.timeline;

import android.content.Context;

/**
 * A span of time with a speed and a volume. Subclasses define its on-screen width.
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

    public abstract int getWidth(Context context);
}
