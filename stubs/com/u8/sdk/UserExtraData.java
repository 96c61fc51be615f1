/* Stand-in for the U8 SDK's role data, which the game submits (type 1..13) and hands to channel calls. */
package com.u8.sdk;

/**
 * Setters take any value unchecked, dataType outside 1..13 too; unset strings stay null and ints
 * zero.
 */
public class UserExtraData {
    private int dataType, vipLevel;
    private String dataTypeValue, roleID, roleLevel, roleName, serverName;

    public int getDataType() { return dataType; }
    public void setDataType(int dataType) { this.dataType = dataType; }
    public String getDataTypeValue() { return dataTypeValue; }
    public void setDataTypeValue(String dataTypeValue) { this.dataTypeValue = dataTypeValue; }
    public String getRoleID() { return roleID; }
    public void setRoleID(String roleID) { this.roleID = roleID; }
    public String getRoleLevel() { return roleLevel; }
    public void setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; }
    public String getRoleName() { return roleName; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public String getServerName() { return serverName; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public int getVipLevel() { return vipLevel; }
    public void setVipLevel(int vipLevel) { this.vipLevel = vipLevel; }
}
