package app.editor.media;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A song chosen for the project: its name, duration in ms, file path and icon (URL or resource
 * URI). The members the editor's music track reads come with the editor.
 */
public class MusicSelection implements Parcelable {
    public String name;
    public long duration;
    public String path;
    public String icon;

    public MusicSelection() {
    }

    protected MusicSelection(Parcel in) {
        this.name = in.readString();
        this.duration = in.readLong();
        this.path = in.readString();
        this.icon = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeLong(this.duration);
        dest.writeString(this.path);
        dest.writeString(this.icon);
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
