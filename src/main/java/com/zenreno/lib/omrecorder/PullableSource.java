package com.zenreno.lib.omrecorder;

import android.media.AudioRecord;

/**
 * Where the audio is pulled from: an AudioRecord built from a config, read in chunks of the
 * minimum buffer size.
 */
public interface PullableSource {

    AudioRecordConfig config();

    int bufferSize();

    /** A new AudioRecord for this config; the caller starts, stops and releases it. */
    AudioRecord audioRecord();

    class Default implements PullableSource {
        private final AudioRecordConfig config;
        private final int bufferSize;

        public Default(AudioRecordConfig config) {
            this.config = config;
            this.bufferSize = AudioRecord.getMinBufferSize(config.frequency(),
                    config.channelPositionMask(), config.audioEncoding());
        }

        @Override
        public AudioRecordConfig config() {
            return config;
        }

        @Override
        public int bufferSize() {
            return bufferSize;
        }

        @Override
        public AudioRecord audioRecord() {
            return new AudioRecord(config.audioSource(), config.frequency(),
                    config.channelPositionMask(), config.audioEncoding(), bufferSize);
        }
    }
}
