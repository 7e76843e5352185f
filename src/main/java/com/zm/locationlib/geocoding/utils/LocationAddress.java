package com.zm.locationlib.geocoding.utils;

/** A place name resolved to a position, as forward geocoding answers it. */
public class LocationAddress {
}
