/*
 * Plain stand-in for Play services' com.google.android.gms.auth.GooglePlayServicesAvailabilityException:
 * Play services missing or out of date. The local GoogleAuthUtil never throws it;
 * GoogleAccountCredential catches it.
 */
package com.google.android.gms.auth;

import android.content.Intent;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {
    private final int connectionStatusCode;

    public GooglePlayServicesAvailabilityException(int connectionStatusCode, String message, Intent intent) {
        super(message, intent);
        this.connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}
