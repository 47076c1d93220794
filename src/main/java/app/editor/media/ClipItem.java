package app.editor.media;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.bradalio.newvideo.creator.lib.filter.gpu.GPUFilterType;

/**
 * One clip of the project: a video (TimeRange) or an image (MediaClip). Besides its source it
 * carries what the editor changes on it: volume, flip, rotation, crop and filter.
 * <p>
 * cropPoints are the corners of the kept rectangle in the source frame, normalised to 0..1 with y
 * down, in the order top-left, top-right, bottom-left, bottom-right. texturePoints are the texture
 * coordinates of the same rectangle in the renderer's vertex order (bottom-left, bottom-right,
 * top-left, top-right), with v up. A clip with no crop has {0,0, 1,0, 0,1, 1,1} for both.
 */
public abstract class ClipItem implements Parcelable {
    public String path;
    public String name;
    public long sourceStart;
    public int sourceTrack;
    public long sourceDuration;
    /** 0 video, 1 image. */
    public int mediaType;
    public int index;
    public boolean muted;
    /** 0..100. */
    public int volume = 100;
    public float[] curve;
    public float[] levels;
    public Parcelable effect;
    /** How long an image shows, in ms. */
    public long duration;
    /** The source frame's size in pixels, 0 while unknown. */
    public int width;
    public int height;
    public boolean flipped;
    public int rotation;
    public float[] cropPoints = {0, 0, 1, 0, 0, 1, 1, 1};
    public float[] texturePoints = {0, 0, 1, 0, 0, 1, 1, 1};
    public GPUFilterType filter = GPUFilterType.NOFILTER;

    public ClipItem() {
    }

    /** Reads what TimeRange.writeToParcel writes first, in that order. */
    protected ClipItem(Parcel in) {
        path = in.readString();
        name = in.readString();
        sourceStart = in.readLong();
        sourceTrack = in.readInt();
        sourceDuration = in.readLong();
        mediaType = in.readInt();
        index = in.readInt();
        muted = in.readInt() != 0;
        volume = in.readInt();
        curve = in.createFloatArray();
        effect = in.readParcelable(ClipItem.class.getClassLoader());
    }

    public abstract ClipItem copy();

    public long getDuration() {
        return duration;
    }

    /** The slowest a clip plays: speed 0 plays at this rate, so that it never stalls. */
    public static final float MIN_SPEED = 0.25f;

    /** How long the clip lasts on the timeline: its duration at its speed. */
    public long getPlayDuration() {
        return (long) (getDuration() / Math.max(getValue(), MIN_SPEED));
    }

    /** The value the single-clip panel edits: the speed for a video clip. */
    public float getValue() {
        return 1f;
    }

    /** Copies what the editor changes on a clip to {@code to}, for copy(). */
    protected void copyEdits(ClipItem to) {
        to.duration = duration;
        to.width = width;
        to.height = height;
        to.flipped = flipped;
        to.rotation = rotation;
        to.cropPoints = cropPoints.clone();
        to.texturePoints = texturePoints.clone();
        to.filter = filter;
    }

    /** Writes what the editor changes on a clip, after the clip's own fields. */
    protected void writeEdits(Parcel dest) {
        dest.writeLong(duration);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(flipped ? 1 : 0);
        dest.writeInt(rotation);
        dest.writeFloatArray(cropPoints);
        dest.writeFloatArray(texturePoints);
        dest.writeInt(filter.ordinal());
    }

    /** Reads what writeEdits wrote. */
    protected void readEdits(Parcel in) {
        duration = in.readLong();
        width = in.readInt();
        height = in.readInt();
        flipped = in.readInt() != 0;
        rotation = in.readInt();
        cropPoints = in.createFloatArray();
        texturePoints = in.createFloatArray();
        filter = GPUFilterType.values()[in.readInt()];
    }

    /** Normalises to 0, 90, 180 or 270. */
    public void setRotation(int rotation) {
        this.rotation = ((rotation % 360) + 360) % 360;
    }

    /** The bounding rectangle of x,y pairs, or null for none. */
    public RectF getBounds(float[] points) {
        if (points == null || points.length < 2) {
            return null;
        }
        RectF rect = new RectF(points[0], points[1], points[0], points[1]);
        for (int i = 2; i + 1 < points.length; i += 2) {
            rect.union(points[i], points[i + 1]);
        }
        return rect;
    }

    /** Width over height of the frame as shown: cropped, then turned; 0 while the size is unknown. */
    public float getRatio() {
        RectF crop = getBounds(cropPoints);
        if (width <= 0 || height <= 0 || crop == null || crop.height() <= 0) {
            return 0;
        }
        float ratio = width * crop.width() / (height * crop.height());
        return rotation == 90 || rotation == 270 ? 1 / ratio : ratio;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
