package app.editor.media;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A song chosen for the project: its name, duration in ms, file path and icon (URL or resource
 * URI). In the editor it also has its place on the timeline: it plays from startTime to endTime
 * (timeline ms), from clipStart ms into the song, on the music row's track trackPosition (0..2,
 * -1 lets the row choose). A positioned selection (from a draft) keeps its start and track.
 */
public class MusicSelection implements Parcelable {
    public String name;
    public long duration;
    public String path;
    public String icon;
    public long startTime;
    /** 0 until placed: the song then runs to its end. */
    public long endTime;
    /** The latest endTime may reach: the video's length, set when the music is added. */
    public long totalDuration;
    public long clipStart;
    public boolean positioned;
    public float trackPosition = -1;

    public MusicSelection() {
    }

    protected MusicSelection(Parcel in) {
        this.name = in.readString();
        this.duration = in.readLong();
        this.path = in.readString();
        this.icon = in.readString();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.totalDuration = in.readLong();
        this.clipStart = in.readLong();
        this.positioned = in.readInt() != 0;
        this.trackPosition = in.readFloat();
    }

    public MusicSelection copy() {
        Parcel parcel = Parcel.obtain();
        writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        MusicSelection copy = new MusicSelection(parcel);
        parcel.recycle();
        return copy;
    }

    /** How long it plays: endTime - startTime once placed, else the rest of the song. */
    public long getDuration() {
        return endTime > startTime ? endTime - startTime : duration - clipStart;
    }

    public long getEndTime() {
        return endTime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeLong(this.duration);
        dest.writeString(this.path);
        dest.writeString(this.icon);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeLong(this.totalDuration);
        dest.writeLong(this.clipStart);
        dest.writeInt(this.positioned ? 1 : 0);
        dest.writeFloat(this.trackPosition);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MusicSelection> CREATOR = new Creator<MusicSelection>() {
        @Override
        public MusicSelection createFromParcel(Parcel in) {
            return new MusicSelection(in);
        }

        @Override
        public MusicSelection[] newArray(int size) {
            return new MusicSelection[size];
        }
    };
}
