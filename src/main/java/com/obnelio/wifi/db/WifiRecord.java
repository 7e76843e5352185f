/*
 * Holds one table_zm row; WifiRecordDao.loadAll fills it and saveRecord reads it. uid is the key
 * that every DAO update and delete matches on, not _id. loginData and exitData are longs read from
 * integer columns, while loginTime and logoutTime keep the strings stored in the text columns.
 */
package com.obnelio.wifi.db;

public class WifiRecord {

    private int uid;
    private String packname;
    /**
     * imei has no getter or setter, so it stays null and appears only in toString.
     */
    private String imei;
    private long loginData;
    private long exitData;
    private String loginTime;
    private String logoutTime;
    private String ssid;
    private String mac;
    private int status;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getPackname() {
        return packname;
    }

    public void setPackname(String packname) {
        this.packname = packname;
    }

    public long getLoginData() {
        return loginData;
    }

    public void setLoginData(long loginData) {
        this.loginData = loginData;
    }

    public long getExitData() {
        return exitData;
    }

    public void setExitData(long exitData) {
        this.exitData = exitData;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    public String getLogoutTime() {
        return logoutTime;
    }

    public void setLogoutTime(String logoutTime) {
        this.logoutTime = logoutTime;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    @Override
    public String toString() {
        // The output labels uid as id and uses the column-style names login_time and logout_time.
        return "WifiBean{" +
                "id=" + uid +
                ", packname='" + packname + '\'' +
                ", imei='" + imei + '\'' +
                ", loginData=" + loginData +
                ", exitData=" + exitData +
                ", login_time='" + loginTime + '\'' +
                ", logout_time='" + logoutTime + '\'' +
                ", ssid='" + ssid + '\'' +
                ", mac='" + mac + '\'' +
                ", status=" + status +
                '}';
    }
}
