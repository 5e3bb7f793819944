/*
 * Stand-in for the fingerprint library Reprint (com.github.ajalt.reprint), which no registry
 * serves: the reasons an authentication fails.
 */
package com.github.ajalt.reprint.core;

public enum AuthenticationFailureReason {
    NO_HARDWARE
}
