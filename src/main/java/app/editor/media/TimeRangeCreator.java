/*
 * Parcelable creator that rebuilds a TimeRange through its Parcel constructor and allocates typed
 * TimeRange arrays.
 */
package app.editor.media;

import android.os.Parcel;
import android.os.Parcelable;

public final class TimeRangeCreator implements Parcelable.Creator {
    @Override
    public TimeRange createFromParcel(Parcel source) {
        return new TimeRange(source);
    }

    @Override
    public TimeRange[] newArray(int size) {
        return new TimeRange[size];
    }
}
