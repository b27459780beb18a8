/*
 * Holds the expert-article list reply; each row gives the article link, title, the author's name
 * and picture, view count and creation time, all as text.
 */
package com.calmerio.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 高手视角文章列表 (/MasterPers/getMasterArticleList). An article is passed to ShowWebActivity in an
 * Intent, so it is Serializable.
 */
public class MasterArticleBean extends ResponseBean {

    public List<MasterArticle> articleList;

    public static class MasterArticle implements Serializable {
        /**
         * Fixes the serialized form of a row, so the copy read back from the Intent matches the
         * class.
         */
        private static final long serialVersionUID = 1L;
        public String url;
        public String title;
        public String masterFaceUrl;
        public String masterNickname;
        public String pv;
        public String createTime;
    }
}
