/*
 * Rebuilds GeoPoint objects from a Parcel and makes typed arrays for them, as the Parcelable
 * contract requires.
 */
package com.umeng.socialize.share;

import android.os.Parcel;
import android.os.Parcelable;

final class GeoPointCreator implements Parcelable.Creator
{

    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        // The byte argument only selects the package-visible constructor, because the Parcel
        // constructor is private.
        return new GeoPoint(parcel, (byte)0);
    }

    @Override
    public final Object[] newArray(int size)
    {
        return new GeoPoint[size];
    }
}
