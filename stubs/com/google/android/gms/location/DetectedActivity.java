/* Stand-in for Google Play services' detected activity: type, confidence and version code. */
package com.google.android.gms.location;

public class DetectedActivity {
    private final int type;
    private final int confidence;

    public DetectedActivity(int type, int confidence) {
        this.type = type;
        this.confidence = confidence;
    }

    public int a() {
        return type;
    }

    public int b() {
        return confidence;
    }

    public int c() {
        return 1;
    }
}
