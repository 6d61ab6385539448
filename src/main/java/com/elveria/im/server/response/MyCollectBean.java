/*
 * Plain record of a collected item with id, sender name, add time and text, all strings. It does
 * not extend BaseResponse and serves as the list entry type in GetCollectListResponse.
 */
package com.elveria.im.server.response;

/**
 * 收藏条目
 */
public class MyCollectBean {
    private String id;
    private String sendName;
    /**
     * addTime is a String, and no date parsing is done here.
     */
    private String addTime;
    private String text;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSendName() {
        return sendName;
    }

    public void setSendName(String sendName) {
        this.sendName = sendName;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
