/*
 * Response bean holding a list of KeyList entries of string fields. Its Parcelable code writes
 * only the list and its creator reads it back.
 */
package com.calmerio.bean;

import android.os.Parcel;

import java.io.Serializable;
import java.util.List;

public class JBPBean extends BaseBean {
    public List<KeyList> lists;
    /**
     * Serializable, so writeList can write each entry through Parcel's Serializable path.
     */
    public static class KeyList implements Serializable {
        public String title;
        public String id;
        public String amount;
        public String days;
        public String percent;
        public String rate;
        public String is_full;
        public String type;
        public String uri;
    }

    @Override
     public int describeContents() {
         return 0;
     }

     @Override
     public void writeToParcel(Parcel dest, int flags) {
         // Only the list is written; BaseBean's state and msg are not part of the parcel.
         dest.writeList(this.lists);
     }

     public JBPBean() {
     }

     public static final Creator<JBPBean> CREATOR_LISTS = new Creator<JBPBean>() {
         @Override
         public JBPBean createFromParcel(Parcel source) {
            JBPBean jbpBean = new JBPBean();
             // Reads back the list that writeToParcel wrote, using this class's loader to resolve
             // KeyList.
             jbpBean.lists = source.readArrayList(JBPBean.class.getClassLoader());
             return jbpBean;
         }

         @Override
         public JBPBean[] newArray(int size) {
             return null;
         }
     };
}
