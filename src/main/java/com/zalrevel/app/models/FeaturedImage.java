/*
 * Describes one stored image by id, path, file name, MIME type and timestamps. Gson fills it from
 * JSON, and its Parcelable methods let the other models nest it inside their own parcels. The id
 * goes first as an int, followed by five strings, and the Parcel constructor must read them in
 * that exact order.
 */
package com.zalrevel.app.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FeaturedImage implements Parcelable {

	public int id;
	public String path;
	public String name;
	public String mime;
	
	/**
	 * Maps the underscore key "created_at", not a hyphenated key like those in the other models.
	 */
	@SerializedName("created_at")
	public String createdAt;
	
	@SerializedName("update_at")
	public String updateAt;
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.path);
		dest.writeString(this.name);
		dest.writeString(this.mime);
		dest.writeString(this.createdAt);
		dest.writeString(this.updateAt);
	}

	public static final Creator<FeaturedImage> CREATOR = new Creator<FeaturedImage>() {
		@Override
		public FeaturedImage createFromParcel(Parcel source) {
			return new FeaturedImage(source);
		}

		@Override
		public FeaturedImage[] newArray(int size) {
			return new FeaturedImage[size];
		}
	};

	protected FeaturedImage(Parcel in) {
		this.id = in.readInt();
		this.path = in.readString();
		this.name = in.readString();
		this.mime = in.readString();
		this.createdAt = in.readString();
		this.updateAt = in.readString();
	}
	
}
