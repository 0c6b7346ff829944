/*
 * Rebuilds ShareData objects from a Parcel through its protected constructor, and makes typed
 * arrays of them.
 */
package com.umeng.socialize.share;

import android.os.Parcel;
import android.os.Parcelable;

final class ShareDataCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new ShareData(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ShareData[size];
    }
}
