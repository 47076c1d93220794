/*
 * Parcelable bundle of everything an export needs: the output path, clips, size, duration, crop
 * flag and the music, sticker, gif, effect and color-cover lists. It lets all of this travel in an
 * Intent or Bundle, as ShareStartRunnable does when it hands it to SaverService. writeToParcel and
 * the Parcel constructor must handle the same fields in the same order, led by an int of 1.
 */
package app.editor.draft;

import android.os.Parcel;
import android.os.Parcelable;

import app.editor.media.ClipItem;
import app.editor.media.MediaClip;
import app.editor.media.MusicSelection;
import app.editor.media.TimeRange;

import app.editor.model.EffectItem;
import app.editor.model.GifFrame;
import app.editor.model.StickerFrame;

import com.bradalio.newvideo.creator.view.ColorCoverView;

import java.util.ArrayList;
import java.util.List;

public class ShareParam implements Parcelable {
    public long duration;
    public ArrayList<StickerFrame> stickers;
    public int height;
    public String outputPath;
    public int width;
    /** 1 when a clip's shape differs from the output's, so frames are fitted into it. */
    public int needsCrop;
    public List<ClipItem> media = null;
    public List<MusicSelection> musics = null;
    public ArrayList<GifFrame> gifs = null;
    public ArrayList<EffectItem> effects = null;
    public ArrayList<ColorCoverView.Cover> colorCovers = null;
    /**
     * Parcel uses this to rebuild instances; it delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<ShareParam> CREATOR = new ShareParamCreator();

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    public ShareParam() {
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int flags) {
        // The reader checks this leading int; a value below 1 makes it skip every field and keep
        // the defaults.
        parcel.writeInt(1);
        parcel.writeString(this.outputPath);
        List<ClipItem> list = this.media;
        // A null list and an empty list both write 0. The reader leaves media null for 0, so an
        // empty list comes back as null.
        parcel.writeInt(list == null ? 0 : list.size());
        if (list != null) {
            // Each clip is prefixed with a type tag: 0 = TimeRange, 1 = MediaClip, 2 = unsupported (no payload)
            for (ClipItem clipItem : list) {
                if (clipItem instanceof TimeRange) {
                    parcel.writeInt(0);
                    parcel.writeParcelable(clipItem, flags);
                } else if (clipItem instanceof MediaClip) {
                    parcel.writeInt(1);
                    parcel.writeParcelable(clipItem, flags);
                } else {
                    // Other clip types write only the tag, which keeps the stream aligned. The
                    // reader adds nothing for tag 2, so such clips are dropped; for example,
                    // [TimeRange, other, MediaClip] writes a count of 3 and reads back two items.
                    parcel.writeInt(2);
                }
            }
        }
        parcel.writeInt(this.width);
        parcel.writeInt(this.height);
        parcel.writeLong(this.duration);
        parcel.writeInt(this.needsCrop);
        // writeTypedList writes -1 for a null list and createTypedArrayList turns that back into
        // null, so both null and empty lists survive the round trip.
        parcel.writeTypedList(this.musics);
        parcel.writeTypedList(this.stickers);
        parcel.writeTypedList(this.gifs);
        parcel.writeTypedList(this.effects);
        parcel.writeTypedList(this.colorCovers);
    }

    public ShareParam(Parcel parcel) {
        int marker = parcel.readInt();
        // For a leading int below 1, nothing else is read, and media, musics and the other lists
        // stay null with zero size and duration.
        if (marker >= 1) {
            this.outputPath = parcel.readString();
            int mediaCount = parcel.readInt();
            if (mediaCount > 0) {
                if (this.media == null) {
                    this.media = new ArrayList<>();
                }
                for (int i = 0; i < mediaCount; i++) {
                    // The tag chooses the class loader for readParcelable; tag 2 and any other
                    // value read nothing more.
                    int type = parcel.readInt();
                    if (type == 0) {
                        TimeRange timeRange = parcel.readParcelable(TimeRange.class.getClassLoader());
                        this.media.add(timeRange);
                    } else if (type == 1) {
                        MediaClip mediaClip = parcel.readParcelable(MediaClip.class.getClassLoader());
                        this.media.add(mediaClip);
                    }
                }
            }
            this.width = parcel.readInt();
            this.height = parcel.readInt();
            this.duration = parcel.readLong();
            this.needsCrop = parcel.readInt();
            this.musics = parcel.createTypedArrayList(MusicSelection.CREATOR);
            this.stickers = parcel.createTypedArrayList(StickerFrame.CREATOR);
            this.gifs = parcel.createTypedArrayList(GifFrame.CREATOR);
            this.effects = parcel.createTypedArrayList(EffectItem.CREATOR);
            this.colorCovers = parcel.createTypedArrayList(ColorCoverView.Cover.CREATOR);
        }
    }
}
