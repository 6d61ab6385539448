/*
 * Flat record of one red-packet bill entry. It holds an id, direction and group flags, the other
 * party's id, name and picture, an amount and a time, all as strings. It extends BaseResponse, so
 * it also carries code and message, and each setter simply replaces its field.
 */
package com.elveria.im.server.response;

/**
 * 红包账单详情(由界面解析填充)
 */
public class BillRedPackDetailBean extends BaseResponse {
    private String redId;
    /**
     * isOut and isGroup are Strings rather than booleans, so callers must compare their text, and
     * no flag value is checked here.
     */
    private String isOut;
    private String isGroup;
    private String targetPic;
    /**
     * Money stays a String, unlike the double amounts in other responses here, so arithmetic needs
     * parsing first.
     */
    private String money;
    private String inTime;
    private String targetName;
    private String targetId;

    public String getRedId() {
        return redId;
    }

    public void setRedId(String redId) {
        this.redId = redId;
    }

    public String getIsOut() {
        return isOut;
    }

    public void setIsOut(String isOut) {
        this.isOut = isOut;
    }

    public String getIsGroup() {
        return isGroup;
    }

    public void setIsGroup(String isGroup) {
        this.isGroup = isGroup;
    }

    public String getTargetPic() {
        return targetPic;
    }

    public void setTargetPic(String targetPic) {
        this.targetPic = targetPic;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getInTime() {
        return inTime;
    }

    public void setInTime(String inTime) {
        this.inTime = inTime;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }
}
