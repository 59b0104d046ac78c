/*
 * Holds an FAQ's title, content and postable type, which Gson fills from JSON, and parcels the
 * three strings in the same order the Parcel constructor reads them.
 */
package com.zalrevel.app.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FAQAttribs implements Parcelable {

	public String title;
	public String content;
	
	/**
	 * Gson fills this from the hyphenated key "postable-type", which cannot be used as a Java
	 * identifier.
	 */
	@SerializedName("postable-type")
	public String postableType;
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.title);
		dest.writeString(this.content);
		dest.writeString(this.postableType);
	}

	public static final Creator<FAQAttribs> CREATOR = new Creator<FAQAttribs>() {
		@Override
		public FAQAttribs createFromParcel(Parcel source) {
			return new FAQAttribs(source);
		}

		@Override
		public FAQAttribs[] newArray(int size) {
			return new FAQAttribs[size];
		}
	};

	protected FAQAttribs(Parcel in) {
		this.title = in.readString();
		this.content = in.readString();
		this.postableType = in.readString();
	}
	
}
