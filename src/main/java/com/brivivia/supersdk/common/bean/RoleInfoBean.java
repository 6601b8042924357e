/*
 * Plain mutable holder for one game character's id, name, level, power and server id and name.
 * Every value is a String, so level and power are neither parsed nor range-checked here, and any
 * field that is never set stays null.
 */
package com.brivivia.supersdk.common.bean;

/**
 * 游戏角色信息.
 */
public class RoleInfoBean {

    private String roleId;
    private String roleName;
    private String roleLevel;
    private String rolePower;
    private String serverId;
    private String serverName;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRolePower() {
        return rolePower;
    }

    public void setRolePower(String rolePower) {
        this.rolePower = rolePower;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    @Override
    public String toString() {
        // Fields that were never set print as the word null, because string concatenation turns a
        // null reference into that text.
        return "RoleInfoBean{roleId=" + roleId + ", roleName=" + roleName + ", roleLevel=" + roleLevel
                + ", rolePower=" + rolePower + ", serverId=" + serverId + ", serverName=" + serverName + "}";
    }
}
