/*
 * Plain stand-in for the Google Mobile Ads listener (com.google.android.gms.ads.AdListener): the
 * callbacks of an ad view; with the stand-in AdView only onAdFailedToLoad is ever called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }
}
