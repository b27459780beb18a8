/*
 * Carries a list of log records through an Android Parcel, in the same pattern as the other beans:
 * writeToParcel writes the list and CREATOR_LISTS reads it into a new bean. Records are
 * Serializable and hold only strings.
 */
package com.calmerio.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class UserLogsBean extends BaseBean {


	public List<KeyList> lists;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeList(lists);
	}

	public static final Parcelable.Creator<UserLogsBean> CREATOR_LISTS = new Parcelable.Creator<UserLogsBean>() {
		public UserLogsBean createFromParcel(Parcel source) {
			UserLogsBean userLogsBean = new UserLogsBean();
			// The read order must match writeToParcel, which writes only this list.
			userLogsBean.lists = source.readArrayList(UserLogsBean.class.getClassLoader());
			return userLogsBean;
		}

		public UserLogsBean[] newArray(int size) {
			return null;
		}
	};

	public static class KeyList implements Serializable {
		public String time_rec;
		public String uid;
		public String o_uid;
		public String type;
		public String o_type;
		public String o_id;
		public String value;
		public String note;
		public String one;

	}
}
