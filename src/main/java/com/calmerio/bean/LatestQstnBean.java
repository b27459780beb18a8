/*
 * Holds the newest-question reply; each row carries the question id, its text and the asker's name
 * and picture, and a row is handed to another screen as one object.
 */
package com.calmerio.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 最新问题 (/Qstn/getLatestQstnList). A question is passed to AnswerActivity in an Intent, so it is
 * Serializable.
 */
public class LatestQstnBean extends ResponseBean {

    public List<LatestQstn> qstnList;

    public static class LatestQstn implements Serializable {
        private static final long serialVersionUID = 1L;
        public String id;
        public String askerFaceUrl;
        public String askerNickname;
        public String content;
    }
}
