/*
 * Plain stand-in for the Google Mobile Ads callback
 * com.google.android.gms.ads.initialization.OnInitializationCompleteListener.
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
