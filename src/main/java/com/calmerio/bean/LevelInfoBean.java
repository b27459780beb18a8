/*
 * Response bean with a list of KeyList entries. Each entry holds a level plus six numbered grade
 * and info string pairs. Its Parcelable code writes only the list and its creator reads it back.
 */
package com.calmerio.bean;

import android.os.Parcel;

import java.io.Serializable;
import java.util.List;

public class LevelInfoBean extends BaseBean {

    public List<KeyList> lists;

    /**
     * Serializable, so Parcel.writeList can store each entry through its Serializable fallback.
     */
    public static class KeyList implements Serializable {
        public String level;
        public String level_grades1;
        public String level_infos1;
        public String level_grades2;
        public String level_infos2;
        public String level_grades3;
        public String level_infos3;
        public String level_grades4;
        public String level_infos4;
        public String level_grades5;
        public String level_infos5;
        public String level_grades6;
        public String level_infos6;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the list is written; BaseBean's state and msg stay out of the parcel.
        dest.writeList(this.lists);
    }

    public static final Creator<LevelInfoBean> CREATOR_LISTS = new Creator<LevelInfoBean>() {
        @Override
        public LevelInfoBean createFromParcel(Parcel source) {
           LevelInfoBean levelInfoBean = new LevelInfoBean();
           // Reads the list back with this class's loader, so the nested KeyList class resolves.
           levelInfoBean.lists = source.readArrayList(LevelInfoBean.class.getClassLoader());
            return levelInfoBean;
        }

        @Override
        public LevelInfoBean[] newArray(int size) {
            return null;
        }
    };
}
