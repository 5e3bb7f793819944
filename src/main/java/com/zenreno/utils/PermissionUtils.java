/*
 * Checks and requests Android runtime permissions, picking which permission string applies from
 * the device API level. The has* methods only query the current grant through ContextCompat. Each
 * check* method calls one of those queries, and on a failed check at an API level with runtime
 * permissions it asks the activity to request the matching permissions under the caller's request
 * code and returns false. The user's answer then arrives in the activity's permission-result
 * callback, not in this return value. The *PermissionStr methods build the request arrays so that
 * what is requested follows the same API-level split as what is checked.
 */
package com.zenreno.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

public class PermissionUtils {

    // Writing
    public static boolean hasWritePermission(Context context) {
        // From API 33 upward, write access counts as granted without any check; below that, the
        // legacy WRITE_EXTERNAL_STORAGE grant decides.
        return Build.VERSION.SDK_INT >= 33 || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    // Media
    public static boolean hasMediaPermission(Context context, String type) {
        String VIU = Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED;
        // Three-way split by API level. At 34 and above, only the partial user-selected media
        // grant is checked and type is ignored. At exactly 33, the passed type is checked, for
        // example READ_MEDIA_IMAGES. Below 33, the legacy storage permission is checked.
        String media = Build.VERSION.SDK_INT >= 34 ? VIU : Build.VERSION.SDK_INT >= 33 ? type : Manifest.permission.WRITE_EXTERNAL_STORAGE;
        return ContextCompat.checkSelfPermission(context, media) == PackageManager.PERMISSION_GRANTED;
    }

    // Audio
    public static boolean hasAudioPermission(Context context, String audio) {
        // Below API 33, audio access is judged by the legacy storage grant instead of the passed
        // permission.
        String audioPermission = Build.VERSION.SDK_INT >= 33 ? audio : Manifest.permission.WRITE_EXTERNAL_STORAGE;
        return ContextCompat.checkSelfPermission(context, audioPermission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }


    public static boolean checkWritePermission(Activity activity, int requestCode) {
        // Below API 23, permissions are granted at install time, so the method returns true
        // without asking.
        if (Build.VERSION.SDK_INT >= 23 && !hasWritePermission(activity)) {
            activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            return false;
        }

        return true;
    }

    /* Image */
    public static boolean checkImagePermission(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT >= 23 && !hasMediaPermission(activity, Manifest.permission.READ_MEDIA_IMAGES)) {
            // The request uses imagePermissionStr, so at API 34 and above both the full-image
            // grant and the user-selected grant are offered. A false return only means a request
            // is now pending.
            activity.requestPermissions(imagePermissionStr(), requestCode);
            return false;
        }

        return true;
    }

    public static boolean checkSelectedPermission(Context context, String media) {
        // Below API 34 this is always true. At 34 and above, it is true only when the
        // user-selected grant is held and the permission named by media is not, meaning the user
        // allowed a partial set. Because && binds tighter than ||, both grant checks belong to the
        // 34+ branch.
        return Build.VERSION.SDK_INT < 34 || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, media) != PackageManager.PERMISSION_GRANTED;
    }

    public static String[] imagePermissionStr() {
        if (Build.VERSION.SDK_INT >= 34) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED};
        } else if (Build.VERSION.SDK_INT == 33) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        }

        // Every API level below 33, including those before 23, gets the legacy storage permission.
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }


    /* Video */
    public static boolean checkVideoPermission(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT >= 23 && !hasMediaPermission(activity, Manifest.permission.READ_MEDIA_VIDEO)) {
            activity.requestPermissions(videoPermissionStr(), requestCode);
            return false;
        }

        return true;
    }

    public static String[] videoPermissionStr() {
        if (Build.VERSION.SDK_INT >= 34) {
            return new String[]{Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED};
        } else if (Build.VERSION.SDK_INT == 33) {
            return new String[]{Manifest.permission.READ_MEDIA_VIDEO};
        }

        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }


    /* Audio */
    public static boolean checkAudioPermission(Activity activity, int requestCode) {
        boolean r = true;
        if (Build.VERSION.SDK_INT >= 23 && !hasAudioPermission(activity, Manifest.permission.READ_MEDIA_AUDIO)) {
            r = false;
            // audioPermissionStr yields a single string, so it is wrapped in a one-element array.
            // r stays true on the granted path.
            activity.requestPermissions(new String[]{audioPermissionStr()}, requestCode);
        }

        return r;
    }

    public static String audioPermissionStr() {
        return Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.WRITE_EXTERNAL_STORAGE;
    }


    /* Record */
    public static boolean checkRecordPermission(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT >= 23 && !hasPermission(activity, Manifest.permission.RECORD_AUDIO)) {
            activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, requestCode);
            return false;
        }

        return true;
    }


    /* Location */
    public static boolean checkLocationPermission(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT >= 23 && !hasPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requestCode);
            return false;
        }

        return true;
    }

    /* Account */
    public static boolean checkAccountPermission(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT >= 23 && !hasPermission(activity, Manifest.permission.GET_ACCOUNTS)) {
            activity.requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS}, requestCode);
            return false;
        }

        return true;
    }


    /* MediaLocation for Exif can catch Location */
    public static boolean checkMediaLocationPermission(Activity activity, int requestCode) {
        // Below API 29 there is no ACCESS_MEDIA_LOCATION to ask for, so the method returns true
        // without a request.
        if (Build.VERSION.SDK_INT >= 29 && !hasPermission(activity, Manifest.permission.ACCESS_MEDIA_LOCATION)) {
            activity.requestPermissions(new String[]{Manifest.permission.ACCESS_MEDIA_LOCATION}, requestCode);
            return false;
        }

        return true;
    }


    /* Notification */
    public static boolean checkNotificationPermission(Activity activity, int requestCode) {
        // POST_NOTIFICATIONS is a runtime permission only from API 33; on older devices the method
        // returns true without asking.
        if (Build.VERSION.SDK_INT >= 33 && !hasPermission(activity, Manifest.permission.POST_NOTIFICATIONS)) {
            activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, requestCode);
            return false;
        }

        return true;
    }

}
