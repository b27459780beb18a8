package com.calmerio.bean;

/**
 * One row of the expert view screens (a question or reply and who wrote it).
 */
public class ShijiaoItem {
    private String title;
    private String time;
    private String content;
    private String name;
    private String replayUser;
    private boolean hasReplay;
    private String expertName;
    private String replayExpert;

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

    public String getReplayUser() {
        return replayUser;
    }

    public void setReplayUser(String replayUser) {
        this.replayUser = replayUser;
    }

    public boolean isHasReplay() {
        return hasReplay;
    }

    public void setHasReplay(boolean hasReplay) {
        this.hasReplay = hasReplay;
    }

    public String getExpertName() {
        return expertName;
    }

    public void setExpertName(String expertName) {
        this.expertName = expertName;
    }

    public String getReplayExpert() {
        return replayExpert;
    }

    public void setReplayExpert(String replayExpert) {
        this.replayExpert = replayExpert;
    }
}
