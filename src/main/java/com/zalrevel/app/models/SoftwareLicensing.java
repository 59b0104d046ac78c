/*
 * Pairs a name with a description. An instance can be built directly through the public
 * constructor or rebuilt from a parcel, and both strings are written and read in the order name,
 * description.
 */
package com.zalrevel.app.models;

import android.os.Parcel;
import android.os.Parcelable;

public class SoftwareLicensing implements Parcelable {

	public String name;
	public String description;
	
	/**
	 * This public constructor lets code create instances directly, apart from the parcel path.
	 */
	public SoftwareLicensing(String name, String description) {
		this.name = name;
		this.description = description;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeString(this.description);
	}

	public static final Creator<SoftwareLicensing> CREATOR = new Creator<SoftwareLicensing>() {
		@Override
		public SoftwareLicensing createFromParcel(Parcel source) {
			return new SoftwareLicensing(source);
		}

		@Override
		public SoftwareLicensing[] newArray(int size) {
			return new SoftwareLicensing[size];
		}
	};

	protected SoftwareLicensing(Parcel in) {
		this.name = in.readString();
		this.description = in.readString();
	}
	
}
