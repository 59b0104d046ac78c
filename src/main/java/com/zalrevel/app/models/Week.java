/*
 * Holds one boolean flag per day of the week, as used by PostAttribs for its days field, and
 * parcels the seven flags as bytes.
 */
package com.zalrevel.app.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Week implements Parcelable {

	/**
	 * The fields run Friday, Monday, Sunday, Tuesday, Saturday, Thursday, Wednesday rather than in
	 * calendar order. Gson matches them by name, but the parcel relies on position, so
	 * writeToParcel and the constructor must keep this exact sequence.
	 */
	public boolean friday;
	public boolean monday;
	public boolean sunday;
	public boolean tuesday;
	public boolean saturday;
	public boolean thursday;
	public boolean wednesday;
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte(this.friday ? (byte) 1 : (byte) 0);
		dest.writeByte(this.monday ? (byte) 1 : (byte) 0);
		dest.writeByte(this.sunday ? (byte) 1 : (byte) 0);
		dest.writeByte(this.tuesday ? (byte) 1 : (byte) 0);
		dest.writeByte(this.saturday ? (byte) 1 : (byte) 0);
		dest.writeByte(this.thursday ? (byte) 1 : (byte) 0);
		dest.writeByte(this.wednesday ? (byte) 1 : (byte) 0);
	}

	public static final Creator<Week> CREATOR = new Creator<Week>() {
		@Override
		public Week createFromParcel(Parcel source) {
			return new Week(source);
		}

		@Override
		public Week[] newArray(int size) {
			return new Week[size];
		}
	};

	protected Week(Parcel in) {
		// Any non-zero byte reads as true, matching the 1 or 0 written for each day.
		this.friday = in.readByte() != 0;
		this.monday = in.readByte() != 0;
		this.sunday = in.readByte() != 0;
		this.tuesday = in.readByte() != 0;
		this.saturday = in.readByte() != 0;
		this.thursday = in.readByte() != 0;
		this.wednesday = in.readByte() != 0;
	}
	
}
