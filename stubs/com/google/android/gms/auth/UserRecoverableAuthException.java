/*
 * Plain stand-in for Play services' com.google.android.gms.auth.UserRecoverableAuthException:
 * a token failure the user can fix through the carried intent. The local GoogleAuthUtil never
 * throws it; GoogleAccountCredential catches it.
 */
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
