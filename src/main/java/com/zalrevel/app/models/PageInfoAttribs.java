/*
 * Holds a page's title, content, slug, featured image and postable type, which Gson fills from
 * JSON, and parcels them for passing between Android components. The nested FeaturedImage sits
 * between the slug and the postable type in the parcel. writeToParcel and the Parcel constructor
 * must keep this five-step order, or later fields will be read from the wrong bytes.
 */
package com.zalrevel.app.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PageInfoAttribs implements Parcelable {

	public String title;
	public String content;
	public String slug;
	
	@SerializedName("featured-image")
	public FeaturedImage featuredImage;
	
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
		dest.writeString(this.slug);
		dest.writeParcelable(this.featuredImage, flags);
		dest.writeString(this.postableType);
	}

	public static final Creator<PageInfoAttribs> CREATOR = new Creator<PageInfoAttribs>() {
		@Override
		public PageInfoAttribs createFromParcel(Parcel source) {
			return new PageInfoAttribs(source);
		}

		@Override
		public PageInfoAttribs[] newArray(int size) {
			return new PageInfoAttribs[size];
		}
	};

	protected PageInfoAttribs(Parcel in) {
		this.title = in.readString();
		this.content = in.readString();
		this.slug = in.readString();
		this.featuredImage = in.readParcelable(FeaturedImage.class.getClassLoader());
		this.postableType = in.readString();
	}
	
}
