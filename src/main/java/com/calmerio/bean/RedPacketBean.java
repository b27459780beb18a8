/*
 * Response bean with a list of KeyList entries made of string fields. Its Parcelable code writes
 * only the list and its creator reads it back.
 */
package com.calmerio.bean;

import android.os.Parcel;

import java.io.Serializable;
import java.util.List;

public class RedPacketBean extends BaseBean {

    public List<KeyList> lists;

    /**
     * Serializable, so writeList can store entries through Parcel's Serializable path.
     */
    public static class KeyList implements Serializable {
        public String receive;
        public String fund;
        public String item;
        public String receive_time;
        public String id;
    }

    @Override
     public int describeContents() {
         return 0;
     }

     @Override
     public void writeToParcel(Parcel dest, int flags) {
         // Only the list goes into the parcel; BaseBean's state and msg do not.
         dest.writeList(this.lists);
     }

     public static final Creator<RedPacketBean> CREATOR_LISTS = new Creator<RedPacketBean>() {
         @Override
         public RedPacketBean createFromParcel(Parcel source) {
            RedPacketBean redPacketBean = new RedPacketBean();
             // Reads the list back with this class's loader, in the order writeToParcel wrote it.
             redPacketBean.lists = source.readArrayList(RedPacketBean.class.getClassLoader());
             return redPacketBean;
         }

         @Override
         public RedPacketBean[] newArray(int size) {
             return null;
         }
     };
}
