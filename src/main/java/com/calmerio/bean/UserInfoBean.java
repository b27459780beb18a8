/*
 * Carries one user profile record through an Android Parcel: writeToParcel writes the single
 * KeyList, and CREATOR_LISTS creates a new bean and reads the record back with a cast.
 */
package com.calmerio.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class UserInfoBean extends BaseBean {

	public KeyList self;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeValue also accepts null, so a bean without self comes back from the parcel with
		// self still null.
		dest.writeValue(self);
	}

	public static final Parcelable.Creator<UserInfoBean> CREATOR_LISTS = new Parcelable.Creator<UserInfoBean>() {
		public UserInfoBean createFromParcel(Parcel source) {
			UserInfoBean userInfoBean = new UserInfoBean();
			userInfoBean.self = (KeyList) source.readValue(UserInfoBean.class
					.getClassLoader());
			return userInfoBean;
		}

		public UserInfoBean[] newArray(int size) {
			return null;
		}
	};

	public static class KeyList implements Serializable {
		public String uid;
		public String name;
		public String face;
		public String gender;
		public String nick;
		public String email;
		public String level;
		public String title;
		public String idno;
		public String agrees;
		public String collections;
	}

}
