/*
 * Writes the recording in two passes over one file. startRecording opens a buffered stream,
 * reserves the header and hands the stream to the transport, whose thread appends raw PCM.
 * stopRecording ends that thread, closes the stream, then reopens the file and overwrites its
 * start with a header built from the source config and the file size. startRecording must run
 * first, because stopRecording closes the stream it opened.
 */
package com.zenreno.lib.omrecorder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * WAV recorder: writes a 44-byte header placeholder, then the PCM data; stopRecording() fills in
 * the header with the format and the sizes.
 */
final class Wav implements Recorder {
    private static final int HEADER_SIZE = 44;

    private final PullTransport transport;
    private final File file;
    private OutputStream out;

    Wav(PullTransport transport, File file) {
        this.transport = transport;
        this.file = file;
    }

    @Override
    public void startRecording() {
        try {
            out = new BufferedOutputStream(new FileOutputStream(file));
            // The PCM bytes therefore start at offset 44, and these zeros are overwritten at stop.
            out.write(new byte[HEADER_SIZE]);
        } catch (IOException e) {
            throw new IllegalStateException("could not write " + file.getName(), e);
        }
        transport.start(out);
    }

    @Override
    public void pauseRecording() {
        transport.pause();
    }

    @Override
    public void resumeRecording() {
        transport.resume();
    }

    @Override
    public void stopRecording() throws IOException {
        try {
            // Joining the thread first means no write can race the close; close still runs if the
            // thread failed.
            transport.stop();
        } finally {
            out.close();
        }
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.seek(0);
            // File length minus 44 is the data size; for example, 88,244 bytes leaves 88,200.
            raf.write(header(raf.length() - HEADER_SIZE));
        }
    }

    private byte[] header(long dataLength) {
        AudioRecordConfig config = transport.source().config();
        int channels = config.channels();
        int bits = config.bitsPerSample();
        int rate = config.frequency();
        ByteBuffer b = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII));
        b.putInt((int) (dataLength + 36));
        b.put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        b.putInt(16);                               // fmt chunk size
        b.putShort((short) 1);                      // PCM
        b.putShort((short) channels);
        b.putInt(rate);
        // For example, 44100 Hz, mono and 16 bits give 88,200 bytes per second and a block align
        // of 2.
        b.putInt(rate * channels * bits / 8);       // byte rate
        b.putShort((short) (channels * bits / 8));  // block align
        b.putShort((short) bits);
        b.put("data".getBytes(StandardCharsets.US_ASCII));
        b.putInt((int) dataLength);
        return b.array();
    }
}
