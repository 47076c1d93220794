/*
 * Image clip whose constructor sets mediaType to 1. copy and the Parcel round trip carry the base
 * ClipItem fields first, then the editor's edits through copyEdits, writeEdits and readEdits.
 */
package app.editor.media;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image clip: it shows for {@code duration} ms.
 */
public class MediaClip extends ClipItem implements Parcelable {

    public MediaClip() {
        mediaType = 1;
    }

    protected MediaClip(Parcel in) {
        super(in);
        // writeToParcel writes the base fields in the order ClipItem(Parcel) reads them, then
        // calls writeEdits. readEdits must therefore follow super so the stream stays aligned.
        readEdits(in);
    }

    @Override
    public ClipItem copy() {
        MediaClip clip = new MediaClip();
        clip.path = path;
        clip.name = name;
        clip.sourceStart = sourceStart;
        clip.sourceTrack = sourceTrack;
        clip.sourceDuration = sourceDuration;
        clip.mediaType = mediaType;
        clip.index = index;
        clip.muted = muted;
        clip.volume = volume;
        // The effect Parcelable is shared by reference, while copyEdits clones cropPoints and
        // texturePoints.
        clip.effect = effect;
        copyEdits(clip);
        return clip;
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
        writeEdits(dest);
    }

    public static final Creator<MediaClip> CREATOR = new Creator<MediaClip>() {
        @Override
        public MediaClip createFromParcel(Parcel in) {
            return new MediaClip(in);
        }

        @Override
        public MediaClip[] newArray(int size) {
            return new MediaClip[size];
        }
    };
}
