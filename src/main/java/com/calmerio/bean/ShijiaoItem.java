/*
 * Mutable row object for the expert-view lists. Nothing is filled at construction: screens build
 * an empty item and set each field through its setter before showing it, so any field not set
 * stays null, and hasReply stays false.
 */
package com.calmerio.bean;

/**
 * One row of the expert view screens (a question or reply and who wrote it).
 */
public class ShijiaoItem {
    private String title;
    private String time;
    private String content;
    private String name;
    private String replyUser;
    /**
     * Set only by its setter; it is not worked out from replyUser or replyExpert being present.
     */
    private boolean hasReply;
    private String expertName;
    private String replyExpert;

    /**
     * Leaves every string null and hasReply false until the setters run.
     */
    public ShijiaoItem() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getReplyUser() {
        return replyUser;
    }

    public void setReplyUser(String replyUser) {
        this.replyUser = replyUser;
    }

    public boolean isHasReply() {
        return hasReply;
    }

    public void setHasReply(boolean hasReply) {
        this.hasReply = hasReply;
    }

    public String getExpertName() {
        return expertName;
    }

    public void setExpertName(String expertName) {
        this.expertName = expertName;
    }

    public String getReplyExpert() {
        return replyExpert;
    }

    public void setReplyExpert(String replyExpert) {
        this.replyExpert = replyExpert;
    }
}
