/*
 * A clip item that plays a window of its source: startTime and endTime bound the window, layer and
 * track place it, and speed scales playback. copy builds an independent TimeRange field by field,
 * and writeToParcel and the Parcel constructor move the same fields through a Parcel in a fixed
 * order. TimeRangeCreator is the CREATOR that calls that constructor.
 */
package app.editor.media;

import android.os.Parcel;
import android.os.Parcelable;

public class TimeRange extends ClipItem implements Parcelable {
    public long startTime = 0;  /* 申明起始时间 */
    /**
     * The value -1 means the end is not set yet; getDuration replaces it with sourceDuration on
     * first use.
     */
    public long endTime = -1;  /* 申明结束时间 */
    public int layer;
    public int track;
    public float speed = 1f;

    @Override
    public ClipItem copy() {
        TimeRange range = new TimeRange();
        range.startTime = startTime;
        range.endTime = endTime;
        range.speed = speed;
        range.layer = layer;
        range.track = track;
        range.path = path;
        range.name = name;
        range.sourceStart = sourceStart;
        range.sourceTrack = sourceTrack;
        range.sourceDuration = sourceDuration;
        range.mediaType = mediaType;
        range.index = index;
        range.muted = muted;
        range.volume = volume;
        // The curve and levels arrays are cloned so edits to the copy's arrays don't reach this
        // item, while effect is shared by reference.
        if (curve != null) {
            range.curve = curve.clone();
        }
        if (levels != null) {
            range.levels = levels.clone();
        }
        range.effect = effect;
        copyEdits(range);
        return range;
    }

    @Override
    public long getDuration() {
        // This getter writes endTime. For example, with endTime -1, sourceDuration 5000 and
        // startTime 1000, endTime becomes 5000 and 4000 is returned.
        if (endTime == -1) {
            endTime = sourceDuration;
        }
        return endTime - startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public float getSpeed() {
        return speed;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeLong(sourceStart);
        dest.writeInt(sourceTrack);
        dest.writeLong(sourceDuration);
        dest.writeInt(mediaType);
        dest.writeInt(index);
        dest.writeInt(muted ? 1 : 0);
        dest.writeInt(volume);
        dest.writeFloatArray(curve);
        dest.writeParcelable(effect, flags);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeInt(layer);
        dest.writeInt(track);
        dest.writeFloat(speed);
        writeEdits(dest);
    }

    public static final Parcelable.Creator<TimeRange> CREATOR = new TimeRangeCreator();

    public TimeRange(Parcel in) {
        // The parent fields come first; the next five reads match the five writes after them in
        // writeToParcel, and the clip's edits follow.
        super(in);
        startTime = in.readLong();
        endTime = in.readLong();
        layer = in.readInt();
        track = in.readInt();
        speed = in.readFloat();
        readEdits(in);
    }

    public TimeRange() {
    }

    @Override
    public float getValue() {
        return speed;
    }

    public void setSpeed(float speed) {
        // Any value below 0 or above 1 is replaced by 1.0, so 2.0 becomes 1.0 and 0.5 is kept; NaN
        // fails both comparisons and is stored as is.
        this.speed = speed < 0 || speed > 1.0f ? 1.0f : speed;
    }
}
