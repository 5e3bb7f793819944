package com.zenreno.lib.omrecorder;

import android.media.AudioRecord;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;

/**
 * Moves audio from a source into a stream on its own thread, from start() until stop().
 */
public interface PullTransport {

    PullableSource source();

    /** Starts the pulling thread; returns at once. */
    void start(OutputStream out);

    /** Stops the microphone until resume(); nothing is written meanwhile. */
    void pause();

    void resume();

    /** Ends the pulling thread and waits for it; throws what the thread failed with. */
    void stop() throws IOException;

    class Default implements PullTransport {
        private final PullableSource source;
        private final Object lock = new Object();
        private boolean running, paused;
        private Thread thread;
        private volatile IOException failure;

        public Default(PullableSource source) {
            this.source = source;
        }

        @Override
        public PullableSource source() {
            return source;
        }

        @Override
        public void start(OutputStream out) {
            synchronized (lock) {
                running = true;
                paused = false;
            }
            thread = new Thread(() -> pull(out), "PullTransport");
            thread.start();
        }

        private void pull(OutputStream out) {
            AudioRecord audioRecord = null;
            try {
                audioRecord = source.audioRecord();
                byte[] buffer = new byte[source.bufferSize()];
                audioRecord.startRecording();
                while (waitWhilePaused(audioRecord)) {
                    int read = audioRecord.read(buffer, 0, buffer.length);
                    if (read > 0) out.write(buffer, 0, read);
                }
                audioRecord.stop();
            } catch (IOException e) {
                failure = e;
            } catch (RuntimeException e) {
                // e.g. an AudioRecord that failed to initialise (no microphone permission)
                failure = new IOException(e);
            } finally {
                if (audioRecord != null) audioRecord.release();
            }
        }

        /**
         * Returns false once stopped. While paused the AudioRecord is stopped and this waits.
         */
        private boolean waitWhilePaused(AudioRecord audioRecord) {
            synchronized (lock) {
                if (paused && running) {
                    audioRecord.stop();
                    while (paused && running) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            return false;
                        }
                    }
                    if (running) audioRecord.startRecording();
                }
                return running;
            }
        }

        @Override
        public void pause() {
            synchronized (lock) {
                paused = true;
            }
        }

        @Override
        public void resume() {
            synchronized (lock) {
                paused = false;
                lock.notifyAll();
            }
        }

        @Override
        public void stop() throws IOException {
            synchronized (lock) {
                running = false;
                lock.notifyAll();
            }
            if (thread != null) {
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
            }
            if (failure != null) throw failure;
        }
    }
}
