/*
 * Wraps one FAQ entry as an id, a type string and an attributes object, parcelled in that order so
 * the Parcel constructor can read the fields back in the same sequence.
 */
package com.zalrevel.app.models;

import android.os.Parcel;
import android.os.Parcelable;

public class FAQ implements Parcelable {

	public int id;	
	public String type;
	public FAQAttribs attributes;
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.type);
		dest.writeParcelable(this.attributes, flags);
	}

	public static final Creator<FAQ> CREATOR = new Creator<FAQ>() {
		@Override
		public FAQ createFromParcel(Parcel source) {
			return new FAQ(source);
		}

		@Override
		public FAQ[] newArray(int size) {
			return new FAQ[size];
		}
	};

	protected FAQ(Parcel in) {
		this.id = in.readInt();
		this.type = in.readString();
		// The attributes are restored through FAQAttribs' class loader, and a null attributes
		// object comes back as null.
		this.attributes = in.readParcelable(FAQAttribs.class.getClassLoader());
	}
	
}
