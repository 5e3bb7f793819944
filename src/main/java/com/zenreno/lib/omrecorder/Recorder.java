package com.zenreno.lib.omrecorder;

import java.io.IOException;

/**
 * A recording session into one file.
 */
public interface Recorder {

    void startRecording();

    void pauseRecording();

    void resumeRecording();

    /** Ends the recording and finishes the file. */
    void stopRecording() throws IOException;
}
