/* Stand-in for Google Mobile Ads' request; addTestDevice names a test device. */
package com.google.android.gms.ads;

public class AdRequest {
    final String testDevice;

    AdRequest(String testDevice) {
        this.testDevice = testDevice;
    }

    public static class Builder {
        private String testDevice;

        public Builder addTestDevice(String deviceId) {
            this.testDevice = deviceId;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(testDevice);
        }
    }
}
