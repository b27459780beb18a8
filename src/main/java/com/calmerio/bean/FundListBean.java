/*
 * Response bean holding a list of KeyList entries, all string fields. Its Parcelable code writes
 * only that list and its creator reads it back.
 */
package com.calmerio.bean;

import android.os.Parcel;

import java.io.Serializable;
import java.util.List;

public class FundListBean extends BaseBean {

    public List<KeyList> lists;

    /**
     * Serializable, so Parcel.writeList can write each entry through its Serializable fallback.
     */
    public static class KeyList implements Serializable {
        public String balance;
        public String note;
        public String fund;
        public String time;
        public String type;
        public String id;

    }
    @Override
     public int describeContents() {
         return 0;
     }

     @Override
     public void writeToParcel(Parcel dest, int flags) {
         // Only the list is written; BaseBean's state and msg stay out of the parcel.
         dest.writeList(this.lists);
     }

     public static final Creator<FundListBean> CREATOR_LISTS = new Creator<FundListBean>() {
         @Override
         public FundListBean createFromParcel(Parcel source) {
            FundListBean fundListBean = new FundListBean();
             // Reads the list with this class's loader, in the order writeToParcel wrote it.
             fundListBean.lists = source.readArrayList(FundListBean.class.getClassLoader());
             return fundListBean;
         }

         @Override
         public FundListBean[] newArray(int size) {
             return null;
         }
     };



}
