package com.zm.locationlib.location.config;

/** Where a fix came from: Play services' fused provider or Android's own LocationManager. */
public enum LocationType {
    GOOGLE, ANDROID
}
