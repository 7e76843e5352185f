package com.obnelio.wifilib.bean;

import com.obnelio.wifilib.ZoomyWifiConstant;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * ap探测记录
 */
public class ApTestInfo {
    public long testId;
    public String ssid;
    public URL testUrl = null;
    /**
     * Stays UNKNOWN until a check sets it.
     */
    public ZoomyWifiConstant.APCheckResult resultCode = ZoomyWifiConstant.APCheckResult.UNKNOWN;

    public ApTestInfo(long testId, String ssid, String checkUrl) throws MalformedURLException {
        this.ssid = ssid;
        this.testId = testId;
        // A null checkUrl falls back to a fixed default page. A malformed URL makes the
        // constructor throw MalformedURLException.
        if (null != checkUrl)
            testUrl = new URL(checkUrl);
        else
            testUrl = new URL("http://www.apple.com/library/test/success.html");
    }

    @Override
    public String toString() {
        return "TestInfo{" +
                "testId=" + testId +
                ", ssid='" + ssid + '\'' +
                ", testUrl=" + testUrl +
                ", resultCode=" + resultCode +
                '}';
    }
}
