/*
 * Plain stand-in for the Google Mobile Ads status
 * com.google.android.gms.ads.initialization.InitializationStatus: with no ad SDK there are no
 * adapters to report on.
 */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
