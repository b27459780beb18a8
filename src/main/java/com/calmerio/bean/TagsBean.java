/*
 * Response bean with a list of KeyList entries, each an id and a word. Its Parcelable code writes
 * only the list and its creator reads it back.
 */
package com.calmerio.bean;

import android.os.Parcel;

import java.io.Serializable;
import java.util.List;

public class TagsBean extends BaseBean {

    public List<KeyList> lists;

    /**
     * Serializable, so writeList can store each entry through Parcel's Serializable path.
     */
    public static class KeyList implements Serializable {
        public String id;
        public String word;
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

    public static final Creator<TagsBean> CREATOR_LISTS = new Creator<TagsBean>() {
        @Override
        public TagsBean createFromParcel(Parcel source) {
            TagsBean tagsBean = new TagsBean();
            // Reads the list back with this class's loader, matching what writeToParcel wrote.
            tagsBean.lists = source.readArrayList(TagsBean.class.getClassLoader());
            return tagsBean;
        }

        @Override
        public TagsBean[] newArray(int size) {
            return null;
        }
    };



}
