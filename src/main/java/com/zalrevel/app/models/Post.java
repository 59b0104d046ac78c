/*
 * Model with an id, a type and PostAttribs. It is parcelled into Intents (AlarmReceiver reads one
 * as "tv_show") and also stored as Gson JSON by AppUtils for reminders. The constructor must read
 * id, type and attributes in the order writeToParcel writes them.
 */
package com.zalrevel.app.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Post implements Parcelable {

	public int id;
	public String type;
	public PostAttribs attributes;
	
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

	public static final Creator<Post> CREATOR = new Creator<Post>() {
		@Override
		public Post createFromParcel(Parcel source) {
			return new Post(source);
		}

		@Override
		public Post[] newArray(int size) {
			return new Post[size];
		}
	};

	protected Post(Parcel in) {
		this.id = in.readInt();
		this.type = in.readString();
		this.attributes = in.readParcelable(PostAttribs.class.getClassLoader());
	}
	
}
