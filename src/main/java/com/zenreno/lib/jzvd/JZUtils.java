/*
 * Helpers for the video player: clock text for a time in ms, and the Activity behind a Context.
 */
package com.zenreno.lib.jzvd;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.util.Locale;

public class JZUtils {

    public static String stringForTime(int timeMs) {
        // Zero, negative and day-long or longer times all show as 00:00.
        if (timeMs <= 0 || timeMs >= 24 * 60 * 60 * 1000) {
            return "00:00";
        }
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            // 3,725,000 ms is 3725 s, shown as 1:02:05; 65,000 ms shows as 01:05.
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    public static Activity scanForActivity(Context context) {
        if (context == null) return null;
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            // Unwraps one wrapper per call until an Activity or a non-wrapper is reached.
            return scanForActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }
}
