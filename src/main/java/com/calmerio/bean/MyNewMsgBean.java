/*
 * Gson target for the new-message list; which fields a row fills depends on type: a comment row
 * carries my answer's text and cmt, an answer row my question's text, ans and its links.
 */
package com.calmerio.bean;

import java.util.List;

/**
 * 我的新消息 (/Msg/getMyNewMsgList). ANS_BE_CMT: my answer got a comment; QSTN_BE_ANS: my question
 * got an answer.
 */
public class MyNewMsgBean extends ResponseBean {

    public List<MyNewMsg> msgList;

    public static class MyNewMsg {
        public String type;
        public String myAnsContent;
        public Content cmt;
        public String qstnUrl;
        public String myQstnContent;
        public Content ans;
        public String myQstnUrl;
    }

    public static class Content {
        public String content;
    }
}
