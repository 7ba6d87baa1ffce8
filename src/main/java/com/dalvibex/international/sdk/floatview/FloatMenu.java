package com.dalvibex.international.sdk.floatview;

/**
 * One item of the float menu: its type, icon, page url and the time of its latest message.
 */
public class FloatMenu {

    private String type;
    private String img;
    private String url;
    private String time;

    /**
     * Values are kept as given. FloatInfo passes "" for a missing key, and time stays text.
     */
    public FloatMenu(String type, String img, String url, String time) {
        this.type = type;
        this.img = img;
        this.url = url;
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public String getImg() {
        return img;
    }

    public String getUrl() {
        return url;
    }

    public String getTime() {
        return time;
    }
}
