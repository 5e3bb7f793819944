package com.zenreno.lib.zip.leo618;

/**
 * Progress of a ZipManager job, reported on the main thread.
 */
public interface IZipCallback {

    void onStart();

    /** percentDone runs from 0 to 100. */
    void onProgress(int percentDone);

    void onFinish(boolean success);
}
