/*
 * Describes the four values an AudioRecord is built from and derives the sample width and channel
 * count from them. Default stores the four values as given and computes the two derived ones on
 * every call, so they always follow the stored encoding and mask.
 */
package com.zenreno.lib.omrecorder;

import android.media.AudioFormat;

/**
 * Recording parameters of an AudioRecord: source, PCM encoding, channel mask and sample rate.
 */
public interface AudioRecordConfig {

    int audioSource();

    int audioEncoding();

    int channelPositionMask();

    int frequency();

    /** 8 for ENCODING_PCM_8BIT, otherwise 16. */
    int bitsPerSample();

    /** One per bit of the channel mask: 1 for CHANNEL_IN_MONO, 2 for CHANNEL_IN_STEREO. */
    int channels();

    /**
     * Immutable: every field is final and set once by the constructor.
     */
    class Default implements AudioRecordConfig {
        private final int audioSource;
        private final int audioEncoding;
        private final int channelPositionMask;
        private final int frequency;

        public Default(int audioSource, int audioEncoding, int channelPositionMask, int frequency) {
            this.audioSource = audioSource;
            this.audioEncoding = audioEncoding;
            this.channelPositionMask = channelPositionMask;
            this.frequency = frequency;
        }

        @Override
        public int audioSource() {
            return audioSource;
        }

        @Override
        public int audioEncoding() {
            return audioEncoding;
        }

        @Override
        public int channelPositionMask() {
            return channelPositionMask;
        }

        @Override
        public int frequency() {
            return frequency;
        }

        @Override
        public int bitsPerSample() {
            return audioEncoding == AudioFormat.ENCODING_PCM_8BIT ? 8 : 16;
        }

        @Override
        public int channels() {
            // Counting bits assumes a channel position mask, in which each channel is its own bit;
            // a mask with two bits set yields 2.
            return Integer.bitCount(channelPositionMask);
        }
    }
}
