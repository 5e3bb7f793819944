package com.zenreno.lib.omrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.media.MediaRecorder;

import com.zenreno.utils.PathUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WavRecorderTest {

    @Test
    public void aPausedAndResumedRecordingIsAWavFileWithItsHeaderFilledIn() throws Exception {
        // Robolectric's microphone gives silence at once; slow it down like a real one.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException ignored) {
                }
                return sizeInBytes;
            }
        });
        File file = new File(PathUtils.DIRECTORY_AUDIO, "rec_test.wav");
        Recorder recorder = OmRecorder.wav(new PullTransport.Default(new PullableSource.Default(
                new AudioRecordConfig.Default(MediaRecorder.AudioSource.MIC, AudioFormat.ENCODING_PCM_16BIT,
                        AudioFormat.CHANNEL_IN_MONO, 44100))), file);

        recorder.startRecording();
        Thread.sleep(50);
        recorder.pauseRecording();
        Thread.sleep(20);
        recorder.resumeRecording();
        Thread.sleep(50);
        recorder.stopRecording();
        ShadowAudioRecord.clearSource();

        byte[] bytes = Files.readAllBytes(file.toPath());
        assertTrue(bytes.length > 44);
        ByteBuffer b = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(bytes, 0, 4, StandardCharsets.US_ASCII));
        assertEquals(bytes.length - 8, b.getInt(4));
        assertEquals("WAVEfmt ", new String(bytes, 8, 8, StandardCharsets.US_ASCII));
        assertEquals(16, b.getInt(16));
        assertEquals(1, b.getShort(20));          // PCM
        assertEquals(1, b.getShort(22));          // mono
        assertEquals(44100, b.getInt(24));
        assertEquals(88200, b.getInt(28));        // byte rate
        assertEquals(2, b.getShort(32));          // block align
        assertEquals(16, b.getShort(34));
        assertEquals("data", new String(bytes, 36, 4, StandardCharsets.US_ASCII));
        assertEquals(bytes.length - 44, b.getInt(40));
    }
}
