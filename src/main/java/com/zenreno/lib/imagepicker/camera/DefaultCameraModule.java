package com.zenreno.lib.imagepicker.camera;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

import com.zenreno.utils.PathUtils;
import com.zenreno.utils.Utils;

import java.io.File;

/**
 * The system camera (ACTION_IMAGE_CAPTURE) writes the photo to a new file in the app's temp
 * folder; after a capture its path is handed to the listener.
 */
public class DefaultCameraModule implements CameraModule {

    private String currentImagePath;

    @Override
    public Intent getCameraIntent(Context context) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return null;
        }
        File file = new File(PathUtils.createDirectory(PathUtils.DIRECTORY_TEMP), "IMG_" + Utils.getTime() + ".jpg");
        currentImagePath = file.getAbsolutePath();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Utils.getFileUri(context, file));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    @Override
    public void getImage(Context context, Intent intent, OnImageReadyListener imageReadyListener) {
        // A cancelled or failed capture leaves no file, and the listener is not called.
        if (currentImagePath == null || !new File(currentImagePath).exists()) {
            return;
        }
        String path = currentImagePath;
        currentImagePath = null;
        imageReadyListener.onImageReady(path);
    }
}
