/*
 * Holds uid, timestamp and sign, set by the SDK on login; toString prints all three, sign
 * included.
 */
package com.dalvibex.international.sdk.bean;

/**
 * The logged-in user handed to the game; the game checks sign with its server.
 */
public class UserInfo {

    private String uid;
    private String timeStamp;
    private String sign;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    @Override
    public String toString() {
        return "UserInfo{uid='" + uid + "', timeStamp='" + timeStamp + "', sign='" + sign + "'}";
    }
}
