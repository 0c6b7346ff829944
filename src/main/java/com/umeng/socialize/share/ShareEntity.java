/*
 * A ShareData with an extra label field. It writes its parent's fields first and appends the
 * label, and reads them back in that same order.
 */
package com.umeng.socialize.share;

import android.os.Parcel;
import android.os.Parcelable;

public final class ShareEntity extends ShareData implements Parcelable{

	
	public ShareEntity() {
	}

	
	/**
	 * This CREATOR hides ShareData's, so unparcelling by this class rebuilds a ShareEntity
	 * together with its label.
	 */
	public static final Creator CREATOR = new ShareEntityCreator();
	public String label;

	private ShareEntity(Parcel in) {
		super(in);
		label = in.readString();
	}

	ShareEntity(Parcel in, byte marker) {
		this(in);
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(label);

	}

}
