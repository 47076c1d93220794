/*
 * Parcelable.Creator for ShareParam that rebuilds an instance through its Parcel constructor and
 * allocates typed arrays for the platform.
 */
package app.editor.draft;

import android.os.Parcel;
import android.os.Parcelable;

public final class ShareParamCreator implements Parcelable.Creator<ShareParam> {
    @Override // android.os.Parcelable.Creator
    public ShareParam[] newArray(int size) {
        return new ShareParam[size];
    }

    @Override // android.os.Parcelable.Creator
    public ShareParam createFromParcel(Parcel parcel) {
        return new ShareParam(parcel);
    }
}
