/*
 * Model of a gallery entry with id, name, path and mime, made Parcelable for Intents and Bundles.
 * The constructor reads the four values in the exact order writeToParcel wrote them: one int, then
 * three strings.
 */
package com.zalrevel.app.models;

import android.os.Parcel;
import android.os.Parcelable;

public class GalleryItem implements Parcelable {

	public int id;
	public String name;
	public String path;
	public String mime;
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.name);
		dest.writeString(this.path);
		dest.writeString(this.mime);
	}

	public static final Creator<GalleryItem> CREATOR = new Creator<GalleryItem>() {
		@Override
		public GalleryItem createFromParcel(Parcel source) {
			return new GalleryItem(source);
		}

		@Override
		public GalleryItem[] newArray(int size) {
			return new GalleryItem[size];
		}
	};

	protected GalleryItem(Parcel in) {
		this.id = in.readInt();
		this.name = in.readString();
		this.path = in.readString();
		this.mime = in.readString();
	}
	
}
