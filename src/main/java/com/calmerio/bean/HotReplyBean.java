package com.calmerio.bean;

import android.annotation.SuppressLint;
import android.os.Parcel;

import java.io.Serializable;
import java.util.List;

/**
 * Response bean holding a list of KeyList entries made of string fields. Its Parcelable code
 * writes only that list and its creator reads it back.
 */
@SuppressLint("ParcelCreator")
public class HotReplyBean extends BaseBean {

    public List<KeyList> lists;

    /**
     * Serializable, so Parcel.writeList can store each entry through its Serializable fallback.
     */
    public static class KeyList implements Serializable {
       public   String id;
       public String question;
       public String agree;
       public String question_id;
       public String comment;
       public String views;
       public String collection;
       public String face;
       public String uri;
       public String author;
       public String authorid;
       public String rec_time;
       public String answer;


    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the list is written; the state and msg inherited from BaseBean are left out.
        dest.writeList(this.lists);
    }

    public static final Creator<HotReplyBean> CREATOR_LISTS = new Creator<HotReplyBean>() {
        @Override
        public HotReplyBean createFromParcel(Parcel source) {
            HotReplyBean hotReplyBean = new HotReplyBean();
            // Reads the list back with this class's loader, in the same order writeToParcel wrote
            // it.
            hotReplyBean.lists = source.readArrayList(HotReplyBean.class.getClassLoader());
            return hotReplyBean;
        }

        @Override
        public HotReplyBean[] newArray(int size) {
            return null;
        }
    };
}
