package com.zenreno.lib.imagepicker.camera;

/**
 * Receives the path of the photo the camera saved.
 */
public interface OnImageReadyListener {
    void onImageReady(String imagePath);
}
