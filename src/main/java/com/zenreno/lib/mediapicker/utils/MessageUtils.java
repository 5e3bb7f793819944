/*
 * Each method fills one string resource with the given seconds as its single format argument and
 * returns the text, so each resource needs one placeholder for that number.
 */
package com.zenreno.lib.mediapicker.utils;

import android.content.Context;

import com.zenreno.tagndiary.R;

/**
 * The video picker's messages about video length, filled with a length in seconds.
 */
public class MessageUtils {

    public static String getWarningMessageVideoDuration(Context context, int seconds) {
        return context.getString(R.string.mediapicker_duration_warning, seconds);
    }

    public static String getInvalidMessageMinVideoDuration(Context context, int seconds) {
        return context.getString(R.string.mediapicker_duration_min, seconds);
    }

    public static String getInvalidMessageMaxVideoDuration(Context context, int seconds) {
        return context.getString(R.string.mediapicker_duration_max, seconds);
    }
}
