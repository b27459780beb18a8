/*
 * Response bean holding a list of KeyList entries with name, bank_id and value. Its Parcelable
 * code writes and reads back only that list.
 */
package com.calmerio.bean;

import android.os.Parcel;

import java.io.Serializable;
import java.util.List;

public class BankBean extends BaseBean{

    public List<KeyList> banks;
    /**
     * Serializable, so Parcel.writeList can store each entry through its Serializable path.
     */
    public static class KeyList implements Serializable {
        public String name;
        public int bank_id;
        public String value;

    }

     @Override
      public int describeContents() {
          return 0;
      }

      @Override
      public void writeToParcel(Parcel dest, int flags) {
          // Only the list is written; the state and msg fields inherited from BaseBean are not.
          dest.writeList(this.banks);
      }


      public static final Creator<BankBean> CREATOR_LISTS = new Creator<BankBean>() {
          @Override
          public BankBean createFromParcel(Parcel source) {
              BankBean bankBean = new BankBean();
              // Reads back the list that writeToParcel wrote, using this class's loader to resolve
              // KeyList.
              bankBean.banks = source.readArrayList(BankBean.class.getClassLoader());
              return bankBean;
          }

          @Override
          public BankBean[] newArray(int size) {
              return null;
          }
      };
  }
