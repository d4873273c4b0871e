package com.ktgame.sj.bean;

/**
 * Stand-in for the SJSDK host's role data; data type 2 is a new role, 4 a level change.
 */
public class SJUserExtraData {
    private final int dataType;
    private final String serverID;
    private final String serverName;
    private final String roleID;
    private final String roleName;
    private final int roleLevel;

    public SJUserExtraData(int dataType, String serverID, String serverName, String roleID, String roleName, int roleLevel) {
        this.dataType = dataType;
        this.serverID = serverID;
        this.serverName = serverName;
        this.roleID = roleID;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
    }

    public int getDataType() {
        return dataType;
    }

    public String getServerID() {
        return serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleID() {
        return roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    @Override
    public String toString() {
        return "SJUserExtraData{dataType=" + dataType + ", serverID=" + serverID + ", roleID=" + roleID
                + ", roleName=" + roleName + ", roleLevel=" + roleLevel + "}";
    }
}
