/*
 * Checks through the package manager whether a camera exists before any capture is tried.
 */
package com.zenreno.lib.imagepicker.camera;

import android.content.Context;
import android.content.pm.PackageManager;

import com.zenreno.tagndiary.R;
import com.zenreno.utils.Utils;

public class CameraHelper {

    /**
     * False, with a toast, on a device without a camera.
     */
    public static boolean checkCameraAvailability(Context context) {
        // FEATURE_CAMERA_ANY is met by a front, back or external camera.
        boolean isAvailable = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
        if (!isAvailable) {
            Utils.showToast(context, context.getString(R.string.diary_32));
        }
        return isAvailable;
    }
}
