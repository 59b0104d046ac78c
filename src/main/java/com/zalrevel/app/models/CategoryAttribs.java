/*
 * Holds a category's name, description and featured image as Gson reads them from JSON, and
 * carries them between Android components as a Parcelable. The parcel stores no field names, so
 * writeToParcel and the Parcel constructor must handle the three fields in the same order.
 */
package com.zalrevel.app.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CategoryAttribs implements Parcelable {

	public String name;
	public String description;
	
	@SerializedName("featured-image")
	public FeaturedImage featuredImage;
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeString(this.description);
		dest.writeParcelable(this.featuredImage, flags);
	}

	public static final Creator<CategoryAttribs> CREATOR = new Creator<CategoryAttribs>() {
		@Override
		public CategoryAttribs createFromParcel(Parcel source) {
			return new CategoryAttribs(source);
		}

		@Override
		public CategoryAttribs[] newArray(int size) {
			return new CategoryAttribs[size];
		}
	};

	protected CategoryAttribs(Parcel in) {
		this.name = in.readString();
		this.description = in.readString();
		// The nested image is rebuilt through FeaturedImage's class loader so readParcelable can
		// find its CREATOR; a null image comes back as null.
		this.featuredImage = in.readParcelable(FeaturedImage.class.getClassLoader());
	}
	
}
