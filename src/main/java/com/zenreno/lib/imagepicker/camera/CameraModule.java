package com.zenreno.lib.imagepicker.camera;

import android.content.Context;
import android.content.Intent;

/**
 * Photo capture through a camera app: getCameraIntent starts it (null when there is none),
 * getImage reads back the photo from its result.
 */
public interface CameraModule {
    Intent getCameraIntent(Context context);

    void getImage(Context context, Intent intent, OnImageReadyListener imageReadyListener);
}
