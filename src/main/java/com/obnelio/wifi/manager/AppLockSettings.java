/*
 * A stateless singleton over Prefs for app lock settings. It keeps an index under
 * applock_usingIndex, default 0, and PIN and pattern strings under applock_pinPwd and
 * applock_patternPwd, with empty-string defaults.
 */
package com.obnelio.wifi.manager;

import com.obnelio.common.util.Prefs;

public class AppLockSettings {

    private static AppLockSettings instance = null;

    private AppLockSettings() {
    }

    /**
     * synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized AppLockSettings getInstance() {
        if(instance == null) {
            instance = new AppLockSettings();
        }

        return instance;
    }


    public int getUsingIndex() {
        return Prefs.getInt("applock_usingIndex", 0);
    }

    public void setUsingIndex(int index) {
        Prefs.putInt("applock_usingIndex", index);
    }

    public void setPinPassword(String password) {
        Prefs.putString("applock_pinPwd", password);
    }

    public String getPinPassword() {
        return Prefs.getString("applock_pinPwd", "");
    }

    public void setPatternPassword(String password) {
        Prefs.putString("applock_patternPwd", password);
    }

    public String getPatternPassword() {
        return Prefs.getString("applock_patternPwd", "");
    }
}
