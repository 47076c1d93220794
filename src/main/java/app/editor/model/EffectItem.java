package app.editor.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import app.editor.video.core.model.Clip;

/** An effect on the video's timeline: a colour wash named {@code name} from startTime to endTime (ms). */
public class EffectItem implements Parcelable {
    public String name;
    public long startTime;
    public long endTime;
    /** ARGB, translucent: the wash in the preview and the mark on the effect strip. */
    public int color;
    private transient Clip clip;

    public EffectItem(String name, int color, long startTime, long endTime) {
        this.name = name;
        this.color = color;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    protected EffectItem(Parcel in) {
        name = in.readString();
        startTime = in.readLong();
        endTime = in.readLong();
        color = in.readInt();
    }

    /** The picture the renderer's ImageLayer draws in the effect's time; made once. */
    public Clip getClip() {
        if (clip == null) {
            Bitmap image = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
            image.eraseColor(color);
            clip = new Clip(image, startTime, endTime);
        }
        return clip;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeInt(color);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EffectItem> CREATOR = new Creator<EffectItem>() {
        @Override
        public EffectItem createFromParcel(Parcel in) {
            return new EffectItem(in);
        }

        @Override
        public EffectItem[] newArray(int size) {
            return new EffectItem[size];
        }
    };
}
