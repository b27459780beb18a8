/*
 * Response bean holding a list of KeyList entries of string fields. Its Parcelable code writes
 * only that list and its creator reads it back.
 */
package com.calmerio.bean;

import android.os.Parcel;

import java.io.Serializable;
import java.util.List;

public class ShijiaoBean extends BaseBean {

    public List<KeyList> lists;

    /**
     * Serializable, so Parcel.writeList can write each entry through its Serializable fallback.
     */
    public static class KeyList implements Serializable {
        public String id;
        public String title;
        public String description;
        public String level;
        public String authorid;
        public String author;
        public String site;
        public String time_val;
        public String uri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the list is written; BaseBean's state and msg are left out.
        dest.writeList(this.lists);
    }

    public static final Creator<ShijiaoBean> CREATOR_LISTS = new Creator<ShijiaoBean>() {
        @Override
        public ShijiaoBean createFromParcel(Parcel source) {
            ShijiaoBean shijiaoBean = new ShijiaoBean();
            // Reads back the list with this class's loader, so the nested KeyList class resolves.
            shijiaoBean.lists = source.readArrayList(ShijiaoBean.class.getClassLoader());
            return shijiaoBean;
        }

        @Override
        public ShijiaoBean[] newArray(int size) {
            return null;
        }
    };
}
