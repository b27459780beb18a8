/*
 * Response bean with a list of KeyList entries, each a name and an id. Its Parcelable code writes
 * only the list and its creator reads it back.
 */
package com.calmerio.bean;

import android.os.Parcel;

import java.io.Serializable;
import java.util.List;

public class GetTypeBean extends BaseBean {

    public List<KeyList> lists;

    /**
     * Serializable, so writeList can store entries through Parcel's Serializable path.
     */
    public static class KeyList implements Serializable {
        public String name;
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

       public static final Creator<GetTypeBean> CREATOR_LISTS = new Creator<GetTypeBean>() {
           @Override
           public GetTypeBean createFromParcel(Parcel source) {
              GetTypeBean getTypeBean = new GetTypeBean();
              // Reads back the list, using this class's loader to resolve KeyList.
              getTypeBean.lists = source.readArrayList(GetTypeBean.class.getClassLoader());
               return getTypeBean;
           }

           @Override
           public GetTypeBean[] newArray(int size) {
               return null;
           }
       };

}
