package app.editor.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradalio.newvideo.creator.lib.text.MvTextDrawer;

/** Carries a text sticker's drawer in an exported frame or a draft. */
public class TextDrawerHolder implements Parcelable {
    public MvTextDrawer drawer;

    public TextDrawerHolder(MvTextDrawer drawer) {
        this.drawer = drawer;
    }

    protected TextDrawerHolder(Parcel in) {
        drawer = MvTextDrawer.readFrom(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        drawer.writeTo(dest);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TextDrawerHolder> CREATOR = new Creator<TextDrawerHolder>() {
        @Override
        public TextDrawerHolder createFromParcel(Parcel in) {
            return new TextDrawerHolder(in);
        }

        @Override
        public TextDrawerHolder[] newArray(int size) {
            return new TextDrawerHolder[size];
        }
    };
}
