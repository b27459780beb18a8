/*
 * Carries a list of string-only records through an Android Parcel: writeToParcel writes the whole
 * list, and CREATOR_LISTS builds a new bean and reads the list back. Each KeyList is Serializable,
 * so the Parcel stores every record as a serialized object.
 */
package com.calmerio.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class TransactionBean extends BaseBean {

	public List<KeyList> lists;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeList(lists);
	}

	public static final Parcelable.Creator<TransactionBean> CREATOR_LISTS = new Parcelable.Creator<TransactionBean>() {
		public TransactionBean createFromParcel(Parcel source) {
			TransactionBean transactionBean = new TransactionBean();
			// Must mirror writeToParcel, which writes this list as its only value.
			transactionBean.lists = source.readArrayList(TransactionBean.class.getClassLoader());
			return transactionBean;
		}

		public TransactionBean[] newArray(int size) {
			return null;
		}
	};

	public static class KeyList implements Serializable {
		public String rec_time;
		public String id;
		public String time;
		public String name;
		public String fund;
		public String flag;
		public String rate;//利率
		public String profit;
		public String uri;
	}
}
