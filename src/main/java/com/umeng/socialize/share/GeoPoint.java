/*
 * Holds a latitude and longitude pair that can be passed through a Parcel. Points are made from an
 * Android Location, or rebuilt by GeoPointCreator, which uses the package-visible constructor
 * because the Parcel constructor is private.
 */
package com.umeng.socialize.share;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

public class GeoPoint implements Parcelable {

	private double latitude;
	private double longitude;

	public static final Creator CREATOR = new GeoPointCreator();

	private GeoPoint(double lati, double longi) {
		this.latitude = lati;
		this.longitude = longi;
	}

	private GeoPoint(Parcel in) {
		this.latitude = in.readDouble();
		this.longitude = in.readDouble();
	}

	GeoPoint(Parcel in, byte marker) {
		this(in);
	}

	/**
	 * Returns null when either coordinate is exactly 0.0, or when reading the location throws, for
	 * example on a null argument.
	 */
	public static GeoPoint fromLocation(Location l) {
		try {
			if(l.getLatitude() != 0.0 && l.getLongitude() != 0.0) {
				return new GeoPoint(l.getLatitude(), l.getLongitude());
			}
		} catch(Exception ignored) {
		}

		return null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Longitude is printed first: latitude 1.5 and longitude 2.5 give "(2.5,1.5)".
		sb.append("(").append(longitude).append(",").append(latitude)
				.append(")");

		return sb.toString();
	}

	/**
	 * Writes latitude before longitude, the order the Parcel constructor reads them back in.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(this.latitude);
		dest.writeDouble(this.longitude);
	}
}
