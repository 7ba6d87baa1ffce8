/*
 * Holds the role fields the game sets and maps them to server key names in getJson.
 */
package com.dalvibex.international.sdk.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's role, filled by the game and sent as getJson().
 */
public class RoleInfo {

    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String vipLevel;

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    /**
     * All six keys are always present, and unset fields map to null. For example, ExampleGame sets
     * no VIP level, so vip_level is null.
     */
    public Map<String, Object> getJson() {
        Map<String, Object> map = new HashMap<>();
        map.put("server_id", serverId);
        map.put("server_name", serverName);
        map.put("role_id", roleId);
        map.put("role_name", roleName);
        map.put("role_level", roleLevel);
        map.put("vip_level", vipLevel);
        return map;
    }

    @Override
    public String toString() {
        return "RoleInfo" + getJson();
    }
}
