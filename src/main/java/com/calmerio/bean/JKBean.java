/*
 * Response bean with a single KeyList object, till, rather than a list. AppService.reloadStates
 * reads its have_red field. Its Parcelable code writes and reads back only that object.
 */
package com.calmerio.bean;

import android.os.Parcel;

import java.io.Serializable;

public class JKBean extends BaseBean {

    public KeyList till;

    /**
     * Serializable, so writeValue can store the object through Parcel's Serializable path.
     */
    public static class KeyList implements Serializable {
        public String received;
        public String frozen;
        public String earnings;
        public String reg_uri;
        public String times;
        public String uid;
        public String available;
        public String reds;
        public String funds;
        public String expend;
        public String prereceive;
        public String preprofit;
        public String card_uri;
        public String have_red;
    }

    @Override
      public int describeContents() {
          return 0;
      }

      @Override
      public void writeToParcel(Parcel dest, int flags) {
          // writeValue records a type marker before the object, so readValue in the creator can
          // rebuild it, including a null till.
          dest.writeValue(this.till);
      }

      public static final Creator<JKBean> CREATOR_LISTS = new Creator<JKBean>() {
          @Override
          public JKBean createFromParcel(Parcel source) {
             JKBean jkbean = new JKBean();
             // The value read back is cast to KeyList, matching the single value writeToParcel
             // wrote.
             jkbean.till = (KeyList) source.readValue(JKBean.class.getClassLoader());
             return jkbean;
          }

          @Override
          public JKBean[] newArray(int size) {
              return null;
          }
      };

}
