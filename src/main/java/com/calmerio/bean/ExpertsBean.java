/*
 * Response bean with a list of KeyList entries made of string fields. Its Parcelable code writes
 * only that list and its creator reads it back.
 */
package com.calmerio.bean;

import android.os.Parcel;

import java.io.Serializable;
import java.util.List;

public class ExpertsBean extends BaseBean {

    public List<KeyList> lists;

    /**
     * Serializable, so writeList can store each entry through Parcel's Serializable path.
     */
    public static class KeyList implements Serializable {
        public String title;
        public String uid;
        public String face;
        public String name;
        public String resume;
        public String uri;
        public String level;
    }

    @Override
      public int describeContents() {
          return 0;
      }

      @Override
      public void writeToParcel(Parcel dest, int flags) {
          // Only the list is written; BaseBean's state and msg are not.
          dest.writeList(this.lists);
      }

      public static final Creator<ExpertsBean> CREATOR_LISTS = new Creator<ExpertsBean>() {
          @Override
          public ExpertsBean createFromParcel(Parcel source) {
              ExpertsBean expertsBean = new ExpertsBean();
              // Uses this class's loader so Parcel can resolve KeyList while reading the list
              // back.
              expertsBean.lists = source.readArrayList(ExpertsBean.class.getClassLoader());
              return expertsBean;
          }

          @Override
          public ExpertsBean[] newArray(int size) {
              return null;
          }
      };

}
