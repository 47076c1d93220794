/*
 * Parcelable creator for ColorCoverView.SavedState: rebuilds one state from a parcel through its
 * Parcel constructor, and newArray returns a typed array of the requested size.
 */
package app.editor.timeline;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradalio.newvideo.creator.view.ColorCoverView;

public final class ColorCoverParcelCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel source) {
        return new ColorCoverView.SavedState(source);
    }

    @Override
    public Object[] newArray(int size) {
        return new ColorCoverView.SavedState[size];
    }
}
