package app.editor.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A GIF sticker as exported: the GIF (an asset path when sourceType is 0, else a file), its time,
 * the canvas matrices that rebuild it (scale, offset, rotation), the four corners of its quad in
 * GL coordinates (bottom-left, bottom-right, top-left, top-right), the preview size it was placed
 * on, and its track on the row.
 */
public class GifFrame implements Parcelable {
    public String path;
    public int sourceType;
    public long startTime;
    public long endTime;
    public float[] rotation;
    public float[] offset;
    public float[] scale;
    public float[] vertices;
    public float viewWidth;
    public float viewHeight;
    public float trackPosition = -1;

    public GifFrame() {
    }

    protected GifFrame(Parcel in) {
        path = in.readString();
        sourceType = in.readInt();
        startTime = in.readLong();
        endTime = in.readLong();
        rotation = in.createFloatArray();
        offset = in.createFloatArray();
        scale = in.createFloatArray();
        vertices = in.createFloatArray();
        viewWidth = in.readFloat();
        viewHeight = in.readFloat();
        trackPosition = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeInt(sourceType);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeFloatArray(rotation);
        dest.writeFloatArray(offset);
        dest.writeFloatArray(scale);
        dest.writeFloatArray(vertices);
        dest.writeFloat(viewWidth);
        dest.writeFloat(viewHeight);
        dest.writeFloat(trackPosition);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GifFrame> CREATOR = new Creator<GifFrame>() {
        @Override
        public GifFrame createFromParcel(Parcel in) {
            return new GifFrame(in);
        }

        @Override
        public GifFrame[] newArray(int size) {
            return new GifFrame[size];
        }
    };
}
