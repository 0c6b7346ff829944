/*
 * Rebuilds ShareEntity objects from a Parcel through its package-visible constructor, and makes
 * typed arrays of them.
 */
package com.umeng.socialize.share;

import android.os.Parcel;

final class ShareEntityCreator implements android.os.Parcelable.Creator
{

    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        return new ShareEntity(parcel, (byte)0);
    }

    @Override
    public final Object[] newArray(int size)
    {
        return new ShareEntity[size];
    }
}
