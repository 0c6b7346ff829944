/*
 * Parcelable share payload holding a title, an optional location and an optional ShareMedia.
 * writeToParcel and the Parcel constructor must keep the same field order: title, location, the
 * payload's class name, then the payload. ShareEntity appends its own field after these, so any
 * change here moves its data as well.
 */
package com.umeng.socialize.share;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.socialize.media.ShareMedia;

public class ShareData
    implements Parcelable
{

    public ShareData()
    {
        title = "";
        payload = null;
    }

    /**
     * The defaults are set first, so that a payload which cannot be restored stays null.
     */
    protected ShareData(Parcel parcel)
    {
        title = "";
        payload = null;
        title = parcel.readString();
        location = (GeoPoint)parcel.readParcelable(GeoPoint.class.getClassLoader());
        // The payload's class name is written before the payload itself
        String className = parcel.readString();
        // For a null payload the writer stored an empty class name followed by writeParcelable's
        // entry for null. That entry is read and dropped, keeping the position right for subclass
        // fields.
        if(TextUtils.isEmpty(className))
        {
            parcel.readString();
            return;
        }
        try
        {
            Class mediaClass = Class.forName(className);
            // The named class supplies the class loader used to unparcel the payload.
            payload = (ShareMedia)parcel.readParcelable(mediaClass.getClassLoader());
        }
        catch(ClassNotFoundException e)
        {
            // On an unknown class name the payload stays null and the exception is only logged.
            Log.d("", e.toString());
            return;
        }
    }

    public final ShareMedia getPayload()
    {
        return payload;
    }

    public final void setPayload(ShareMedia media)
    {
        payload = media;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeString(title);
        // A null location is allowed. readParcelable returns null for it on the reading side.
        parcel.writeParcelable(location, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        String className;
        if(payload == null)
        {
            className = "";
        } else
        {
            className = payload.getClass().getName();
        }
        // The class name is written even when empty, because the reader decides from it whether a
        // payload follows.
        parcel.writeString(className);
        parcel.writeParcelable(payload, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
    }

    public static final android.os.Parcelable.Creator CREATOR = new ShareDataCreator();
    public String title;
    public GeoPoint location;
    private ShareMedia payload;
}
