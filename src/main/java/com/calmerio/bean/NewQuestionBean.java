/*
 * Response bean holding a list of KeyList entries of string fields. Its Parcelable code writes
 * only that list and its creator reads it back.
 */
package com.calmerio.bean;

import android.os.Parcel;

import java.io.Serializable;
import java.util.List;

public class NewQuestionBean extends BaseBean {

    public List<KeyList> lists;

    /**
     * Serializable, so Parcel.writeList can write each entry through its Serializable fallback.
     */
    public static class KeyList implements Serializable {
        public String item_id;
        public String name ;
        public String id;
        public String question;
        public String uid;
        public String item_value;
        public String time_val;
        public String uri;
        public String face;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the list is written; the state and msg inherited from BaseBean are not.
        dest.writeList(this.lists);
    }

    public static final Creator<NewQuestionBean> CREATOR_LISTS = new Creator<NewQuestionBean>() {
        @Override
        public NewQuestionBean createFromParcel(Parcel source) {
           NewQuestionBean newQuestionBean = new NewQuestionBean();
           // Reads back the list that writeToParcel wrote, using this class's loader to resolve
           // KeyList.
           newQuestionBean.lists = source.readArrayList(NewQuestionBean.class.getClassLoader());
           return newQuestionBean;
        }

        @Override
        public NewQuestionBean[] newArray(int size) {
            return null;
        }
    };
}
