/*
 * Stores a detected activity's type, confidence and version code in SharedPreferences under
 * per-user keys. The keys are namespaced by this class's canonical name.
 */
package com.zm.locationlib.activity;

import android.content.SharedPreferences;

import com.google.android.gms.location.DetectedActivity;

public class ActivityPreferences {

    /**
     * For example "com.zm.locationlib.activity.ActivityPreferences.KEY".
     */
    private static final String keyPrefix = ActivityPreferences.class.getCanonicalName() + ".KEY";

    private SharedPreferences preferences;

    public ActivityPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Writes all three ints in one editor, so they are committed together.
     */
    public void saveActivity(final String user, final DetectedActivity activity) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(buildKey(user, "ACTIVITY"), activity.getType());
        editor.putInt(buildKey(user, "CONFIDENCE"), activity.getConfidence());
        editor.putInt(buildKey(user, "VERSION_CODE"), activity.getVersionCode());
        // apply writes asynchronously and reports no result, unlike commit.
        editor.apply();
    }

    /**
     * For user "u1" and key "ACTIVITY", this gives keyPrefix + "_u1_ACTIVITY". A user name that
     * contains "_" can make two keys look alike.
     */
    private String buildKey(String user, String key) {
        return keyPrefix + "_" + user + "_" + key;
    }
}
