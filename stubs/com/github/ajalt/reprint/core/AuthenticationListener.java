/*
 * Stand-in for the fingerprint library Reprint (com.github.ajalt.reprint), which no registry
 * serves: the callback of an authentication.
 */
package com.github.ajalt.reprint.core;

public interface AuthenticationListener {
    void onSuccess(int moduleTag);

    void onFailure(AuthenticationFailureReason failureReason, boolean fatal, CharSequence errorMessage, int moduleTag, int errorCode);
}
