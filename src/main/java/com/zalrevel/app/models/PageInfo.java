/*
 * Wraps a page as an id, a type string and a PageInfoAttribs object, the same shape as FAQ, and
 * parcels the three fields in the order its Parcel constructor reads them.
 */
package com.zalrevel.app.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PageInfo implements Parcelable {

	public int id;
	
	public String type;
	
	public PageInfoAttribs attributes;
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.type);
		// The flags are passed down, so the nested attributes are written with the same flags as
		// this object.
		dest.writeParcelable(this.attributes, flags);
	}

	public static final Creator<PageInfo> CREATOR = new Creator<PageInfo>() {
		@Override
		public PageInfo createFromParcel(Parcel source) {
			return new PageInfo(source);
		}

		@Override
		public PageInfo[] newArray(int size) {
			return new PageInfo[size];
		}
	};

	protected PageInfo(Parcel in) {
		this.id = in.readInt();
		this.type = in.readString();
		this.attributes = in.readParcelable(PageInfoAttribs.class.getClassLoader());
	}
	
}
