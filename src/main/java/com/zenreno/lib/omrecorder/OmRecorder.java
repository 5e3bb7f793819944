package com.zenreno.lib.omrecorder;

import java.io.File;

/**
 * Factory of recorders.
 */
public final class OmRecorder {

    private OmRecorder() {
    }

    /** A recorder that writes the pulled PCM audio into file as a WAV file. */
    public static Recorder wav(PullTransport pullTransport, File file) {
        return new Wav(pullTransport, file);
    }
}
