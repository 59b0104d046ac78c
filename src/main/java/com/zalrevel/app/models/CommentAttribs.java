/*
 * Carries a comment's text, post id, author and timestamps, which Gson fills from hyphenated JSON
 * keys, and copies them across Android components as a Parcelable. The five fields are written and
 * read back in one fixed order, so any new field must go into writeToParcel and the Parcel
 * constructor at the same position.
 */
package com.zalrevel.app.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CommentAttribs implements Parcelable {

	public String content;

	@SerializedName("post-id")
	public int postId;	
	
	@SerializedName("app-user")
	public User appUser;
	
	@SerializedName("created-at")
	public String createdAt;
	
	@SerializedName("update-at")
	public String updateAt;
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.content);
		dest.writeInt(this.postId);
		dest.writeParcelable(this.appUser, flags);
		dest.writeString(this.createdAt);
		dest.writeString(this.updateAt);
	}

	public static final Creator<CommentAttribs> CREATOR = new Creator<CommentAttribs>() {
		@Override
		public CommentAttribs createFromParcel(Parcel source) {
			return new CommentAttribs(source);
		}

		@Override
		public CommentAttribs[] newArray(int size) {
			return new CommentAttribs[size];
		}
	};

	protected CommentAttribs(Parcel in) {
		this.content = in.readString();
		this.postId = in.readInt();
		// The author is nested as a Parcelable and rebuilt with User's class loader; a null author
		// written by writeParcelable comes back null.
		this.appUser = in.readParcelable(User.class.getClassLoader());
		this.createdAt = in.readString();
		this.updateAt = in.readString();
	}
	
}
