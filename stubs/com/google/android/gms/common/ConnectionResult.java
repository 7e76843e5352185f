/* Stand-in for Google Play services' connection result (a type only). */
package com.google.android.gms.common;

public class ConnectionResult {
}
