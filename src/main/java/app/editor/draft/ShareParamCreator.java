package app.editor.draft;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator for ShareParam. newArray returns a ShareParam[] so typed array reads get the right
 * element type.
 */
public final class ShareParamCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public Object[] newArray(int i) {
        return new ShareParam[i];
    }

    @Override // android.os.Parcelable.Creator
    public Object createFromParcel(Parcel parcel) {
        return new ShareParam(parcel);
    }
}
