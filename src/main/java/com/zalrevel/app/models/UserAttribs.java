/*
 * Keeps a user's auth token, email, names, picture URL, locale, birthday and push-notification
 * setting, which Gson fills from hyphenated or renamed JSON keys. They are parcelled as seven
 * strings followed by one byte, and the Parcel constructor reads them back in that order. The
 * public empty constructor gives a blank instance whose fields start null or false.
 */
package com.zalrevel.app.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UserAttribs implements Parcelable {

	@SerializedName("auth-token")
	public String token;
	
	public String email;
	
	/**
	 * Gson reads the lower-case key "lastname" into this camel-case field.
	 */
	@SerializedName("lastname")
	public String lastName;
	
	@SerializedName("profile-picture-url")
	public String urlImage;
	
	public String locale;
	public String name;
	public String birthday;
	
	@SerializedName("push-notifications")
	public boolean pushNotifications;

	public UserAttribs() {
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.token);
		dest.writeString(this.email);
		dest.writeString(this.lastName);
		dest.writeString(this.urlImage);
		dest.writeString(this.locale);
		dest.writeString(this.name);
		dest.writeString(this.birthday);
		// The boolean becomes byte 1 or 0, and the constructor turns any non-zero byte back into
		// true.
		dest.writeByte(this.pushNotifications ? (byte) 1 : (byte) 0);
	}

	public static final Creator<UserAttribs> CREATOR = new Creator<UserAttribs>() {
		@Override
		public UserAttribs createFromParcel(Parcel source) {
			return new UserAttribs(source);
		}

		@Override
		public UserAttribs[] newArray(int size) {
			return new UserAttribs[size];
		}
	};

	protected UserAttribs(Parcel in) {
		this.token = in.readString();
		this.email = in.readString();
		this.lastName = in.readString();
		this.urlImage = in.readString();
		this.locale = in.readString();
		this.name = in.readString();
		this.birthday = in.readString();
		this.pushNotifications = in.readByte() != 0;
	}
	
}
