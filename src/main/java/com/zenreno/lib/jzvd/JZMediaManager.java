package com.zenreno.lib.jzvd;

import android.media.MediaPlayer;
import android.view.Surface;

/**
 * The one MediaPlayer that all video views share, so that only one video plays at a time. Its
 * events go to the player that prepared it.
 */
public class JZMediaManager {
    /** The url of the loaded video, null when none is loaded. */
    public static Object CURRENT_PLAYING_URL;
    private static MediaPlayer mediaPlayer;
    private static Surface surface;

    static void prepare(JZVideoPlayer player, String url, Surface videoSurface) {
        release();
        CURRENT_PLAYING_URL = url;
        surface = videoSurface;
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.setSurface(surface);
            mediaPlayer.setOnPreparedListener(mp -> player.onPrepared());
            mediaPlayer.setOnCompletionListener(mp -> player.onAutoCompletion());
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                player.onError();
                return true;
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            player.onError();
        }
    }

    static void start() {
        if (mediaPlayer != null) mediaPlayer.start();
    }

    static void pause() {
        if (mediaPlayer != null) mediaPlayer.pause();
    }

    static void seekTo(int msec) {
        if (mediaPlayer != null) mediaPlayer.seekTo(msec);
    }

    static int getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    static int getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    static void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        CURRENT_PLAYING_URL = null;
    }
}
