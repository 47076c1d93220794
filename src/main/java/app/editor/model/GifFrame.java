package app.editor.model;

import android.os.Parcel;

/**
 * A GIF sticker as exported: a StickerFrame whose path is the GIF (an asset path when sourceType
 * is 0, else a file), with the four corners of its quad in GL coordinates (bottom-left,
 * bottom-right, top-left, top-right).
 */
public class GifFrame extends StickerFrame {
    public int sourceType;
    public float[] vertices;

    public GifFrame() {
    }

    protected GifFrame(Parcel in) {
        super(in);
        sourceType = in.readInt();
        vertices = in.createFloatArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(sourceType);
        dest.writeFloatArray(vertices);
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
