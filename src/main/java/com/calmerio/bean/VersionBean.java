/*
 * Carries a single record of string fields, such as code, version and url, through an Android
 * Parcel: writeToParcel writes it with writeValue, and CREATOR_LISTS reads it back into a new bean
 * and casts it to KeyList.
 */
package com.calmerio.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class VersionBean extends BaseBean {

	public KeyList app;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(app);
	}

	public static final Parcelable.Creator<VersionBean> CREATOR_LISTS = new Parcelable.Creator<VersionBean>() {
		public VersionBean createFromParcel(Parcel source) {
			VersionBean versionBean = new VersionBean();
			// The cast holds because writeToParcel writes only a KeyList or null.
			versionBean.app = (KeyList) source.readValue(VersionBean.class
					.getClassLoader());
			return versionBean;
		}

		public VersionBean[] newArray(int size) {
			return null;
		}
	};

	public static class KeyList implements Serializable {
		public String id;
		public String code;
		public String version;
		public String appid;
		public String name;
		public String url;
		public String time;
		public String type;
	}

}
