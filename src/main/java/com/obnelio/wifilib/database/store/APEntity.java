/*
 * Plain data for one stored access point, keyed by its BSSID. It has an empty constructor, a
 * key-only constructor that ApSyncManager uses for an unknown BSSID, and a full constructor that
 * takes every column in field order. ApSyncManager reads and writes the password, validity,
 * upload, download and tag fields to track sync state. The getters and setters do no checks, so
 * null strings and any number pass straight through.
 */
package com.obnelio.wifilib.database.store;

/**
 * One access point as stored in APENTITY by APEntityDao, keyed by its BSSID; the fields are in the
 * Dao's column order.
 */
public class APEntity {

    /**
     * The primary key. ApSyncManager loads rows by it and matches cloud answers to it with equals.
     */
    private String BSSID;
    private String SSID;
    private int rssi;
    private int security;
    private int pskType;
    /**
     * Either the password saved by modifyPasswordOrValid or the one the cloud returned for a
     * downloaded row.
     */
    private String password;
    private String macAddress;
    private int networkId;
    private int ipAddress;
    private int linkSpeed;
    private boolean hidden;
    private boolean manualAdd;
    private double latitude;
    private double longitude;
    private String language;
    /**
     * Together with pwdOrValidHasModified, this marks a pending row. A row that is modified but
     * not uploaded is resent by uploadFailedAps, and a successful send flips both flags.
     */
    private boolean hasUpload;
    /**
     * Set to System.currentTimeMillis when an upload succeeds. Every row in one batch gets the
     * same value.
     */
    private long lastUploadTime;
    private boolean pwdOrValidHasModified;
    /**
     * Milliseconds at which markModified last changed the row.
     */
    private long pwdOrValidModifiedTime;
    /**
     * Milliseconds at which a cloud password was last stored into the row.
     */
    private long lastDownloadTime;
    /**
     * storeDownloaded sets this to 1 for rows filled from a cloud download.
     */
    private int apTag;
    private boolean isNewPasswordForEvent;
    private int category;
    private int localConnectCount;
    /**
     * Values written by ApSyncManager are 0 for a wrong password, 2 for one that worked, and for
     * downloads the cloud's value, or 1 when the cloud sends none. A new row reads 0 until it is
     * set.
     */
    private int isValid;

    /**
     * Leaves every field at its Java default: null strings, zero numbers and false flags.
     */
    public APEntity() {
    }

    /**
     * Only the key is set here. Everything else starts at its default until a setter runs.
     */
    public APEntity(String BSSID) {
        this.BSSID = BSSID;
    }

    /**
     * The argument order follows the field order. Swapping two arguments of the same type, such as
     * latitude and longitude or any of the ints, still compiles but stores the values in the wrong
     * columns.
     */
    public APEntity(String BSSID, String SSID, int rssi, int security, int pskType, String password, String macAddress, int networkId, int ipAddress, int linkSpeed, boolean hidden, boolean manualAdd, double latitude, double longitude, String language, boolean hasUpload, long lastUploadTime, boolean pwdOrValidHasModified, long pwdOrValidModifiedTime, long lastDownloadTime, int apTag, boolean isNewPasswordForEvent, int category, int localConnectCount, int isValid) {
        this.BSSID = BSSID;
        this.SSID = SSID;
        this.rssi = rssi;
        this.security = security;
        this.pskType = pskType;
        this.password = password;
        this.macAddress = macAddress;
        this.networkId = networkId;
        this.ipAddress = ipAddress;
        this.linkSpeed = linkSpeed;
        this.hidden = hidden;
        this.manualAdd = manualAdd;
        this.latitude = latitude;
        this.longitude = longitude;
        this.language = language;
        this.hasUpload = hasUpload;
        this.lastUploadTime = lastUploadTime;
        this.pwdOrValidHasModified = pwdOrValidHasModified;
        this.pwdOrValidModifiedTime = pwdOrValidModifiedTime;
        this.lastDownloadTime = lastDownloadTime;
        this.apTag = apTag;
        this.isNewPasswordForEvent = isNewPasswordForEvent;
        this.category = category;
        this.localConnectCount = localConnectCount;
        this.isValid = isValid;
    }

    public String getBSSID() {
        return BSSID;
    }

    public void setBSSID(String BSSID) {
        this.BSSID = BSSID;
    }

    public String getSSID() {
        return SSID;
    }

    public void setSSID(String SSID) {
        this.SSID = SSID;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public int getSecurity() {
        return security;
    }

    public void setSecurity(int security) {
        this.security = security;
    }

    public int getPskType() {
        return pskType;
    }

    public void setPskType(int pskType) {
        this.pskType = pskType;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public int getNetworkId() {
        return networkId;
    }

    public void setNetworkId(int networkId) {
        this.networkId = networkId;
    }

    public int getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(int ipAddress) {
        this.ipAddress = ipAddress;
    }

    public int getLinkSpeed() {
        return linkSpeed;
    }

    public void setLinkSpeed(int linkSpeed) {
        this.linkSpeed = linkSpeed;
    }

    public boolean getHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean getManualAdd() {
        return manualAdd;
    }

    public void setManualAdd(boolean manualAdd) {
        this.manualAdd = manualAdd;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public boolean getHasUpload() {
        return hasUpload;
    }

    public void setHasUpload(boolean hasUpload) {
        this.hasUpload = hasUpload;
    }

    public long getLastUploadTime() {
        return lastUploadTime;
    }

    public void setLastUploadTime(long lastUploadTime) {
        this.lastUploadTime = lastUploadTime;
    }

    public boolean getPwdOrValidHasModified() {
        return pwdOrValidHasModified;
    }

    public void setPwdOrValidHasModified(boolean pwdOrValidHasModified) {
        this.pwdOrValidHasModified = pwdOrValidHasModified;
    }

    public long getPwdOrValidModifiedTime() {
        return pwdOrValidModifiedTime;
    }

    public void setPwdOrValidModifiedTime(long pwdOrValidModifiedTime) {
        this.pwdOrValidModifiedTime = pwdOrValidModifiedTime;
    }

    public long getLastDownloadTime() {
        return lastDownloadTime;
    }

    public void setLastDownloadTime(long lastDownloadTime) {
        this.lastDownloadTime = lastDownloadTime;
    }

    public int getApTag() {
        return apTag;
    }

    public void setApTag(int apTag) {
        this.apTag = apTag;
    }

    public boolean getIsNewPasswordForEvent() {
        return isNewPasswordForEvent;
    }

    public void setIsNewPasswordForEvent(boolean isNewPasswordForEvent) {
        this.isNewPasswordForEvent = isNewPasswordForEvent;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getLocalConnectCount() {
        return localConnectCount;
    }

    public void setLocalConnectCount(int localConnectCount) {
        this.localConnectCount = localConnectCount;
    }

    public int getIsValid() {
        return isValid;
    }

    public void setIsValid(int isValid) {
        this.isValid = isValid;
    }
}
