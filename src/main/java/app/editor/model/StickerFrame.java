package app.editor.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.editor.common.TextDrawerHolder;

/**
 * An image or text sticker as exported: the picture file, its place and size on the preview
 * (left, top, width, height in output pixels: the view of viewWidth x viewHeight scaled to the
 * output's width), the canvas matrices that rebuild
 * it (scale, offset, rotation: 9 values each), its time, and its track on the row. A text sticker
 * also carries its drawer, so that a draft gives it back as editable text.
 */
public class StickerFrame implements Parcelable {
    public String path;
    public float left;
    public float top;
    public long startTime;
    public long endTime;
    public int width;
    public int height;
    public float[] rotation;
    public float[] offset;
    public float[] scale;
    public float viewWidth;
    public float viewHeight;
    public TextDrawerHolder textHolder;
    public float trackPosition = -1;

    public StickerFrame() {
    }

    protected StickerFrame(Parcel in) {
        path = in.readString();
        left = in.readFloat();
        top = in.readFloat();
        startTime = in.readLong();
        endTime = in.readLong();
        width = in.readInt();
        height = in.readInt();
        rotation = in.createFloatArray();
        offset = in.createFloatArray();
        scale = in.createFloatArray();
        viewWidth = in.readFloat();
        viewHeight = in.readFloat();
        textHolder = in.readParcelable(TextDrawerHolder.class.getClassLoader());
        trackPosition = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeFloat(left);
        dest.writeFloat(top);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeFloatArray(rotation);
        dest.writeFloatArray(offset);
        dest.writeFloatArray(scale);
        dest.writeFloat(viewWidth);
        dest.writeFloat(viewHeight);
        dest.writeParcelable(textHolder, flags);
        dest.writeFloat(trackPosition);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StickerFrame> CREATOR = new Creator<StickerFrame>() {
        @Override
        public StickerFrame createFromParcel(Parcel in) {
            return new StickerFrame(in);
        }

        @Override
        public StickerFrame[] newArray(int size) {
            return new StickerFrame[size];
        }
    };
}
