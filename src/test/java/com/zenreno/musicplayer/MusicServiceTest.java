package com.zenreno.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

    @Test
    public void playsPausesAndSkipsThroughTheList() throws IOException {
        ArrayList<Song> songs = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            File wav = writeWav("song" + i + ".wav");
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 10));
            songs.add(new Song(i, wav.getPath(), "Song " + i, "Artist", "Album"));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicService.class);
        MusicService.MusicBinder binder = (MusicService.MusicBinder)
                Robolectric.buildService(MusicService.class, intent).create().get().onBind(intent);
        MusicService service = binder.getService();
        service.setList(songs);

        service.setSong(0);
        service.playSong();
        idle(50);
        assertTrue(service.isPng());
        assertEquals(1, service.getSongId());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Song 1", notification.extras.getString(Notification.EXTRA_TITLE));

        service.pausePlayer();
        assertFalse(service.isPng());
        service.go();
        assertTrue(service.isPng());

        service.playNext();
        idle(50);
        assertEquals(1, service.getSongPosn());
        assertEquals(2, service.getSongId());
        assertTrue(service.isPng());

        // At the end of the last song it goes on with the first.
        idle(1100);
        assertEquals(0, service.getSongPosn());
        assertTrue(service.isPng());

        service.playPrev();
        idle(50);
        assertEquals(2, service.getSongId());
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** 0.1 s of 8 kHz, 8-bit mono silence. */
    private static File writeWav(String name) throws IOException {
        int samples = 800;
        ByteBuffer b = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples).put("WAVEfmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000)
                .putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(samples);
        while (b.hasRemaining()) b.put((byte) 0x80);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        return file;
    }
}
