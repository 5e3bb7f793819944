/*
 * Plays songs from a list it shares with its caller, using one MediaPlayer that is prepared
 * asynchronously. playSong resets the player, loads the current song's path and starts preparing;
 * onPrepared then starts playback, raises the foreground notification and tells the main screen.
 * When a song ends, onCompletion calls playNext, so playback moves through the list and wraps at
 * the end, or picks a random song in shuffle. songPosn is the only position cursor, so setSong
 * must come before playSong to choose a song. Clients bind through MusicBinder, then call setList
 * and setController.
 */
package com.zenreno.musicplayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.zenreno.tagndiary.R;
import com.zenreno.tagndiary.TagNDiaryActivity;
import com.zenreno.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * Background music: plays the playlist (the main screen's song list, shared by reference) with one
 * MediaPlayer. The main screen binds and starts it; while a song plays it runs in the foreground
 * with a media notification. It reaches the main screen through the controller's context, calling
 * that activity's public playSong() when a song starts and pauseForeground() for the
 * notification's pause.
 */
public class MusicService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * startForegroundService registers this channel id on O and later, and builds the notification
     * under the same id.
     */
    private static final String CHANNEL_ID = "music_playback";
    /**
     * A fixed id means each startForeground call replaces the same notification instead of adding
     * another.
     */
    private static final int NOTIFY_ID = 2021;
    /**
     * Action carried by the notification's pause PendingIntent; onStartCommand matches on it.
     */
    private static final String ACTION_PAUSE = "com.zenreno.musicplayer.PAUSE";

    /**
     * Every onBind returns this one binder, so all clients reach the same service instance.
     */
    private final IBinder musicBind = new MusicBinder();
    private final Random rand = new Random();
    private MediaPlayer player;
    /**
     * Starts empty so the size checks below work before setList is called. After setList it is the
     * caller's own list, so the caller's later changes are seen here without another call.
     */
    private ArrayList<Song> songs = new ArrayList<>();
    /**
     * Not range-checked when set; every read compares it with songs.size() first.
     */
    private int songPosn;
    private boolean shuffle;
    /**
     * Null until setController; each call to host() is guarded by a null check on this field.
     */
    private MediaController controller;

    public class MusicBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
        // The service itself handles the prepared, completion and error callbacks, so every
        // playback event returns to the methods below.
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return musicBind;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The notification's pause goes through the main screen, so its icons follow.
        if (intent != null && ACTION_PAUSE.equals(intent.getAction()) && controller != null) host().pauseForeground();
        // The system will not recreate this service on its own after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Removes the notification before the player is released.
        stopForeground(true);
        player.release();
        super.onDestroy();
    }

    public void setList(ArrayList<Song> songs) {
        this.songs = songs;
    }

    public void setController(MediaController controller) {
        this.controller = controller;
    }

    public void setShuffle(boolean shuffle) {
        this.shuffle = shuffle;
    }

    public void toggleShuffle() {
        shuffle = !shuffle;
    }

    public void setSong(int songIndex) {
        // No range check here. With 3 songs, setSong(5) makes playSong return without playing and
        // getSongId return 0.
        songPosn = songIndex;
    }

    public int getSongPosn() {
        return songPosn;
    }

    /** The id of the current song, 0 when the list has none. */
    public long getSongId() {
        return songPosn < songs.size() ? songs.get(songPosn).getID() : 0;
    }

    public void playSong() {
        if (songPosn >= songs.size()) return;
        // Returns the player to idle, whatever state the previous song left it in, so that a new
        // data source can be set.
        player.reset();
        try {
            player.setDataSource(songs.get(songPosn).getPath());
        } catch (IOException e) {
            // On a bad path the player stays reset: nothing plays and no notification is raised.
            Utils.log("MusicService: " + e.getMessage());
            return;
        }
        // Returns at once; onPrepared starts playback when the player is ready.
        player.prepareAsync();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        startForegroundService();
        // This calls the activity's playSong, not the service's own method.
        if (controller != null) host().playSong();
        if (controller != null) controller.show();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        playNext();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Utils.log("MusicService: error " + what + "/" + extra);
        // Returning true marks the error as handled, so onCompletion is not called and playback
        // does not move to the next song.
        mp.reset();
        return true;
    }

    public void playPrev() {
        if (songs.isEmpty()) return;
        // Wraps backwards. With 3 songs, position 0 goes to 2.
        songPosn = songPosn > 0 ? songPosn - 1 : songs.size() - 1;
        playSong();
    }

    /** In shuffle, the next song is a random other one. */
    public void playNext() {
        if (songs.isEmpty()) return;
        // Requires more than one song, because with a single song the loop below could never pick
        // a different index.
        if (shuffle && songs.size() > 1) {
            int newSong;
            // Draws again until the index differs from the current one. With 2 songs this always
            // picks the other song.
            do newSong = rand.nextInt(songs.size()); while (newSong == songPosn);
            songPosn = newSong;
        } else {
            // Wraps forwards. With 3 songs, position 2 goes to 0.
            songPosn = songPosn + 1 < songs.size() ? songPosn + 1 : 0;
        }
        playSong();
    }

    public void go() {
        // Resumes the loaded song without resetting the player.
        player.start();
    }

    public void pausePlayer() {
        player.pause();
    }

    public void seek(int posn) {
        // Position is in milliseconds, as MediaPlayer uses.
        player.seekTo(posn);
    }

    public boolean isPng() {
        return player.isPlaying();
    }

    public int getPosn() {
        // Both this value and the duration are in milliseconds.
        return player.getCurrentPosition();
    }

    public int getDur() {
        return player.getDuration();
    }

    /** Puts the service in the foreground with a notification for the current song. */
    public void startForegroundService() {
        NotificationManager manager = getSystemService(NotificationManager.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does nothing, so it is safe to call this on
            // every start.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.music_channel), NotificationManager.IMPORTANCE_LOW));
        }
        // Uses the same bounds check as getSongId. With no song, the title falls back to the
        // channel name and there is no text.
        Song song = songPosn < songs.size() ? songs.get(songPosn) : null;
        // Tapping the notification opens the app's launcher activity.
        Intent open = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // An explicit intent back to this service; onStartCommand receives it with ACTION_PAUSE.
        Intent pause = new Intent(this, MusicService.class).setAction(ACTION_PAUSE);
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(song != null ? song.getTitle() : getString(R.string.music_channel))
                .setContentText(song != null ? song.getArtist() : null)
                .setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_IMMUTABLE))
                .addAction(android.R.drawable.ic_media_pause, getString(R.string.music_pause),
                        PendingIntent.getService(this, 0, pause, PendingIntent.FLAG_IMMUTABLE))
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle().setShowActionsInCompactView(0))
                .setOngoing(true)
                .build();
        // From Q on, the media-playback foreground type is passed along with the notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFY_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else {
            startForeground(NOTIFY_ID, notification);
        }
    }

    /** The main screen (the controller's activity). */
    private TagNDiaryActivity host() {
        // The cast throws ClassCastException if the controller's context is not a
        // TagNDiaryActivity.
        return (TagNDiaryActivity) controller.getContext();
    }
}
