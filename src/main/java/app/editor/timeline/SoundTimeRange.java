/*
 * A time range backed by a music selection. Its default width is the sound's duration in pixels,
 * and any change to its end is mirrored onto the selection.
 */
package app.editor.timeline;

import android.content.Context;

import app.editor.util.UnitConverter;
import app.editor.media.MusicSelection;

public class SoundTimeRange extends TimeRange {

    public MusicSelection sound;

    public SoundTimeRange(MusicSelection sound, long startTime, long endTime, float speed, float volume) {
        super(startTime, endTime, speed, volume);
        this.sound = sound;
    }

    @Override
    public int getDefaultWidth(final Context context) {
        if (this.sound != null) {
            return (int) UnitConverter.toPixels(this.sound.getDuration());
        }

        // Without a sound the default width is 0.
        return 0;
    }

    @Override
    public void setEndTime(long endTime) {
        super.setEndTime(endTime);
        // The sound's end becomes its start plus the new length, capped at its total. For example,
        // start 2000, length 5000 and total 6000 give 6000.
        long duration = this.endTime - this.startTime;
        long maxTime = this.sound.totalDuration;
        long selectTime = this.sound.startTime + duration;
        if (selectTime != this.sound.getEndTime()) {
            if (selectTime > maxTime) {
                selectTime = maxTime;
            }

            this.sound.endTime = selectTime;
        }
    }
}
