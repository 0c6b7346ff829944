package com.umeng.socialize.media;

import android.os.Parcelable;

/**
 * A share payload; ShareData parcels it with its class name.
 */
public interface ShareMedia extends Parcelable {
}
