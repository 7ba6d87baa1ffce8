/*
 * Parses the server's float-view JSON once, in the constructor, into plain fields. The getters
 * expose those fields, and getAllImgList gathers the distinct image URLs. A parse error is logged
 * and leaves the fields as far as parsing got.
 */
package com.dalvibex.international.sdk.bean;

import android.text.TextUtils;

import com.dalvibex.international.sdk.floatview.FloatMenu;
import com.dalvibex.international.sdk.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The float icon data from the server: show flag, close images, logos, message logos, background
 * colour and the menu.
 */
public class FloatInfo {

    private boolean showFloat;
    private boolean showClose;
    private String closeLeft;
    private String closeRight;
    private String logoLeft;
    private String logoRight;
    private String logoLeftMsg;
    private String logoRightMsg;
    private String bgColor;
    /**
     * Initialised here so getMenuList never returns null, even when the JSON cannot be parsed.
     */
    private List<FloatMenu> menuList = new ArrayList<>();

    public FloatInfo(String data) {
        try {
            JSONObject json = new JSONObject(data);
            // A flag is true only when the value reads as "1", e.g. "1" or the number 1; a missing
            // key, "true" or "0" gives false.
            showFloat = "1".equals(json.optString("is_show"));
            showClose = "1".equals(json.optString("show_close"));
            // Missing string keys become "" through optString, not null.
            closeLeft = json.optString("close_left");
            closeRight = json.optString("close_right");
            logoLeft = json.optString("logo_left");
            logoRight = json.optString("logo_right");
            logoLeftMsg = json.optString("logo_left_msg");
            logoRightMsg = json.optString("logo_right_msg");
            bgColor = json.optString("bg_color");
            JSONArray menu = json.optJSONArray("menu");
            // A null menu simply skips the loop. An entry that is not an object makes
            // getJSONObject throw, which stops parsing the remaining items; items added before it
            // stay in the list.
            for (int i = 0; menu != null && i < menu.length(); i++) {
                JSONObject item = menu.getJSONObject(i);
                menuList.add(new FloatMenu(item.optString("type"), item.optString("img"),
                        item.optString("url"), item.optString("time")));
            }
        } catch (Exception e) {
            LogUtil.e("float info error: " + e.getMessage());
        }
    }

    public boolean isShowFloat() {
        return showFloat;
    }

    public boolean isShowClose() {
        return showClose;
    }

    public String getCloseLeft() {
        return closeLeft;
    }

    public String getCloseRight() {
        return closeRight;
    }

    public String getLogoLeft() {
        return logoLeft;
    }

    public String getLogoRight() {
        return logoRight;
    }

    public String getLogoLeftMsg() {
        return logoLeftMsg;
    }

    public String getLogoRightMsg() {
        return logoRightMsg;
    }

    public String getBgColor() {
        return bgColor;
    }

    public List<FloatMenu> getMenuList() {
        return menuList;
    }

    /**
     * Every image the float view and its menu show, each once, so they can be cached first.
     */
    public List<String> getAllImgList() {
        // Keeps order: logos first, close images only when showClose is set, then menu icons,
        // dropping empty and repeated URLs. For example, logoLeft "a.png", logoRight "a.png" and a
        // menu img "" give ["a.png"].
        List<String> list = new ArrayList<>();
        List<String> all = new ArrayList<>();
        all.add(logoLeft);
        all.add(logoRight);
        all.add(logoLeftMsg);
        all.add(logoRightMsg);
        if (showClose) {
            all.add(closeLeft);
            all.add(closeRight);
        }
        for (FloatMenu menu : menuList) {
            all.add(menu.getImg());
        }
        for (String img : all) {
            if (!TextUtils.isEmpty(img) && !list.contains(img)) {
                list.add(img);
            }
        }
        return list;
    }
}
