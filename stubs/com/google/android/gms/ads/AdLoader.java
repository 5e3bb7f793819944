/*
 * Plain stand-in for the Google Mobile Ads native ad loader (com.google.android.gms.ads.AdLoader);
 * the app only declares a field of this type and never loads native ads.
 */
package com.google.android.gms.ads;

public class AdLoader {

    private AdLoader() {
    }
}
