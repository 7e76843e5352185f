/*
 * Callback that receives a single detected activity.
 */
package com.zm.locationlib;

import com.google.android.gms.location.DetectedActivity;

public interface ActivityDetectionListener {

    void onActivityDetected(DetectedActivity activity);
}
