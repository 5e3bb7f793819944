/*
 * Plain stand-in for the Google Mobile Ads load error (com.google.android.gms.ads.LoadAdError):
 * the reason a load failed, which with the stand-in is always "no fill".
 */
package com.google.android.gms.ads;

public final class LoadAdError {
    static final int ERROR_CODE_NO_FILL = 3;

    private final int code;
    private final String message;

    LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
