/*
 * Gson target for the user's favourites list. A single flat row type serves every kind of entry,
 * so after parsing the fields that a row's type does not use are simply left null, and readers
 * must pick fields by type.
 */
package com.calmerio.bean;

import java.util.List;

/**
 * 我的收藏 (/Collect/getMyCollectList). type tells which fields a row carries: ARTICLE (title,
 * author...), QSTN (content, asker...) or USER (nickname, faceUrl, focusId).
 */
public class MyCollectBean extends ResponseBean {

    public List<MyCollect> collectList;

    public static class MyCollect {
        /** epoch seconds */
        public long createTime;
        public String url;
        public String type;
        public String title;
        public String authorNickname;
        public String authorFaceUrl;
        public String content;
        public String askerNickname;
        public String askerFaceUrl;
        public String nickname;
        public String faceUrl;
        public String focusId;
        public String collectId;
    }
}
