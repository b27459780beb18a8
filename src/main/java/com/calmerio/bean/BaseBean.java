/*
 * Base of the response beans: a state and a msg string, both defaulting to "", plus Parcelable
 * methods that the list beans override to write their own payload.
 */
package com.calmerio.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseBean implements Parcelable {
    String state = "";
    String msg = "" ;
    public String getState() {
        return state;
    }

    public String getMsg() {
        return msg;
    }

    @Override
     public int describeContents() {
         return 0;
     }

     @Override
     public void writeToParcel(Parcel dest, int flags) {
        // state is written first, then msg.
        dest.writeString(this.state);
        dest.writeString(this.msg);

     }

     public static final Creator<BaseBean> CREATOR_BASE_STR = new Creator<BaseBean>() {
         @Override
         public BaseBean createFromParcel(Parcel source) {
            // Only the first string is read, into state; msg keeps its default "".
            BaseBean baseBean = new BaseBean();
            baseBean.state = source.readString();
            return baseBean;
         }

         @Override
         public BaseBean[] newArray(int size) {
             return null;
         }
     };
}
