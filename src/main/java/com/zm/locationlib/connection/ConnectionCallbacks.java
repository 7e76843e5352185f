/*
 * Callbacks for a connection succeeding, being suspended or failing with a ConnectionResult.
 */
package com.zm.locationlib.connection;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public interface ConnectionCallbacks {

    void onConnected(Bundle bundle);

    void onConnectionSuspended(int result);

    void onConnectionFailed(ConnectionResult connectionResult);
}
