/*
 * Model of the account: id, type and UserAttribs. The public no-argument constructor is what
 * AppUtils.getUser uses to build a guest. Parcelling writes and reads id, type and attributes in
 * one fixed order that both sides must keep.
 */
package com.zalrevel.app.models;

import android.os.Parcel;
import android.os.Parcelable;

public class User implements Parcelable {

	public int id;
	public String type;
	public UserAttribs attributes;
	
	public User() {
	}
	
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

	public static final Creator<User> CREATOR = new Creator<User>() {
		@Override
		public User createFromParcel(Parcel source) {
			return new User(source);
		}

		@Override
		public User[] newArray(int size) {
			return new User[size];
		}
	};

	protected User(Parcel in) {
		this.id = in.readInt();
		this.type = in.readString();
		this.attributes = in.readParcelable(UserAttribs.class.getClassLoader());
	}
	
}
