/*
 * Holds the purchase fields the game sets, and getJson maps them to the server's key names,
 * nesting the role's own map.
 */
package com.dalvibex.international.sdk.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * A purchase the game asks for, filled by the game.
 */
public class PayInfo {

    private String productId;
    private String productName;
    private String money;
    private String extraInfo;
    private RoleInfo roleInfo;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }

    /**
     * money is sent under "amount" as the string given. Unset fields are still put, as null
     * values, while role_info is left out entirely when no role is set.
     */
    public Map<String, Object> getJson() {
        Map<String, Object> map = new HashMap<>();
        map.put("product_id", productId);
        map.put("product_name", productName);
        map.put("amount", money);
        map.put("extra_info", extraInfo);
        if (roleInfo != null) {
            map.put("role_info", roleInfo.getJson());
        }
        return map;
    }

    @Override
    public String toString() {
        // Built from getJson, so the key order follows HashMap and is not fixed.
        return "PayInfo" + getJson();
    }
}
