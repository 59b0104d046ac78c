/*
 * Model with an id, a type and a CategoryAttribs, made Parcelable so it can be put in Intents and
 * Bundles. writeToParcel and the Parcel constructor must keep the same order (id, type,
 * attributes), or values are read back into the wrong fields.
 */
package com.zalrevel.app.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Category implements Parcelable {

	public int id;
	public String type;
	public CategoryAttribs attributes;
	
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

	public static final Creator<Category> CREATOR = new Creator<Category>() {
		@Override
		public Category createFromParcel(Parcel source) {
			return new Category(source);
		}

		@Override
		public Category[] newArray(int size) {
			return new Category[size];
		}
	};

	protected Category(Parcel in) {
		this.id = in.readInt();
		this.type = in.readString();
		// CategoryAttribs' class loader is passed so readParcelable can find that class's CREATOR.
		this.attributes = in.readParcelable(CategoryAttribs.class.getClassLoader());
	}
	
}
