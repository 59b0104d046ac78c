/*
 * Collects a post's attributes, from text and flags to categories, a featured image, scheduling
 * fields, a day-of-week set, a gallery and links, as Gson fills them from JSON. writeToParcel
 * flattens the nineteen fields into the parcel in one fixed sequence, and the Parcel constructor
 * reads them back in that same sequence. Along the way it nests lists of Category and GalleryItem,
 * a FeaturedImage and a Week.
 */
package com.zalrevel.app.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PostAttribs implements Parcelable {

	public String title;
	public String content;
	public String slug;
	
	public boolean featured;
	
	public List<Category> categories;
	
	@SerializedName("featured-image")
	public FeaturedImage featuredImage;
	
	public boolean favourite;
	
	@SerializedName("postable-type")
	public String postableType;
	
	public String status;
	
	@SerializedName("available-from")
	public String availableFrom;
	
	@SerializedName("available-until")
	public String availableUntil;
	
	public int duration;	
	
	public String hour;
	
	public Week days;
	
	public List<GalleryItem> gallery;
	
	@SerializedName("url-video")
	public String urlVideo;
	
	public int typeAlarm;
	
	public String url;
	
	@SerializedName("image-url")
	public String imageUrl;
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.title);
		dest.writeString(this.content);
		dest.writeString(this.slug);
		// Each boolean travels as a byte, 1 for true and 0 for false, and is restored by testing
		// the byte against zero.
		dest.writeByte(this.featured ? (byte) 1 : (byte) 0);
		// writeTypedList stores a count followed by each element, and createTypedArrayList
		// restores a null list as null rather than as an empty list.
		dest.writeTypedList(this.categories);
		dest.writeParcelable(this.featuredImage, flags);
		dest.writeByte(this.favourite ? (byte) 1 : (byte) 0);
		dest.writeString(this.postableType);
		dest.writeString(this.status);
		dest.writeString(this.availableFrom);
		dest.writeString(this.availableUntil);
		dest.writeInt(this.duration);
		dest.writeString(this.hour);
		dest.writeParcelable(this.days, flags);
		dest.writeTypedList(this.gallery);
		dest.writeString(this.urlVideo);
		dest.writeInt(this.typeAlarm);
		dest.writeString(this.url);
		dest.writeString(this.imageUrl);
	}

	public static final Creator<PostAttribs> CREATOR = new Creator<PostAttribs>() {
		@Override
		public PostAttribs createFromParcel(Parcel source) {
			return new PostAttribs(source);
		}

		@Override
		public PostAttribs[] newArray(int size) {
			return new PostAttribs[size];
		}
	};

	protected PostAttribs(Parcel in) {
		this.title = in.readString();
		this.content = in.readString();
		this.slug = in.readString();
		this.featured = in.readByte() != 0;
		this.categories = in.createTypedArrayList(Category.CREATOR);
		this.featuredImage = in.readParcelable(FeaturedImage.class.getClassLoader());
		this.favourite = in.readByte() != 0;
		this.postableType = in.readString();
		this.status = in.readString();
		this.availableFrom = in.readString();
		this.availableUntil = in.readString();
		this.duration = in.readInt();
		this.hour = in.readString();
		this.days = in.readParcelable(Week.class.getClassLoader());
		this.gallery = in.createTypedArrayList(GalleryItem.CREATOR);
		this.urlVideo = in.readString();
		this.typeAlarm = in.readInt();
		this.url = in.readString();
		this.imageUrl = in.readString();
	}
	
}
