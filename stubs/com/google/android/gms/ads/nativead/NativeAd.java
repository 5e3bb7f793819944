/*
 * Plain stand-in for the Google Mobile Ads native ad (com.google.android.gms.ads.nativead.NativeAd):
 * its text assets. No native ad is ever served, so no instance is made.
 */
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract String getAdvertiser();
}
