/*
 * Stand-in for the fingerprint library Reprint (com.github.ajalt.reprint), which no registry
 * serves. It stands for a device without fingerprint hardware: nothing is present or registered,
 * and an authentication fails at once with NO_HARDWARE.
 */
package com.github.ajalt.reprint.core;

import android.content.Context;

public class Reprint {

    public static void initialize(Context context) {
    }

    public static boolean isHardwarePresent() {
        return false;
    }

    public static boolean hasFingerprintRegistered() {
        return false;
    }

    public static void authenticate(AuthenticationListener listener) {
        listener.onFailure(AuthenticationFailureReason.NO_HARDWARE, true, null, 0, 0);
    }

    public static void cancelAuthentication() {
    }
}
