/*
 * Hooks a YouTubePlayerView into a diary card. setup ties the view to the activity lifecycle,
 * initializes it with iframe options, and registers player and fullscreen listeners. When the
 * player is ready it is handed to the card and cues the card's videoId. cueVideo stores the id on
 * the card and cues it directly only once a player exists, so an id set before ready is cued by
 * onReady. State changes show or hide the overlay, and the fullscreen callbacks move the supplied
 * view into the activity's content view and back.
 */
package com.zenreno.youtube;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.zenreno.diary.TagNAddActivity;
import com.zenreno.lib.richeditor.DataCardView;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.Utils;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.FullscreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class YoutubeDiaryPlayer {

    private DataCardView cardView;
    private View overlayView;
    private View menuView;
    public AppCompatActivity activity;
    public YouTubePlayerView youTubePlayerView;
    /**
     * Fullscreen view most recently added to the content view, removed before a new one is added
     * and on exit.
     */
    public View oldF;
    /**
     * Latest player state, read by the delayed check after a pause.
     */
    private PlayerConstants.PlayerState youtubePlayerState = PlayerConstants.PlayerState.UNSTARTED;
    public boolean editMode;

    /**
     * The activity must be an AppCompatActivity for this cast, and a TagNAddActivity when playback
     * starts.
     */
    public YoutubeDiaryPlayer(Activity activity, DataCardView cardView, View menuView, View overlayView, YouTubePlayerView youTubePlayerView, boolean editMode) {
        this.activity = (AppCompatActivity) activity;
        this.cardView = cardView;
        this.menuView = menuView;
        this.overlayView = overlayView;
        this.youTubePlayerView = youTubePlayerView;
        this.editMode = editMode;
    }

    public void setup() {
        // Iframe options: player controls shown and the fullscreen button enabled.
        IFramePlayerOptions iFramePlayerOptions = new IFramePlayerOptions.Builder().controls(1).rel(0).fullscreen(1).build();

        // Registered as a lifecycle observer so the player view follows the activity's lifecycle.
        activity.getLifecycle().addObserver(youTubePlayerView);

        AbstractYouTubePlayerListener listener = new AbstractYouTubePlayerListener() {

            @Override
            public void onReady(YouTubePlayer youTubePlayer) {
                cardView.setYouTubePlayer(youTubePlayer);

                // The edit menu is revealed only in edit mode, and only once the player is ready.
                if(editMode) {
                    menuView.setVisibility(View.VISIBLE);
                }
                youTubePlayer.cueVideo(cardView.videoId, 0);
            }

            @Override
            public void onStateChange(YouTubePlayer youTubePlayer, PlayerConstants.PlayerState playerState) {
                // The state is stored first so the delayed pause check sees any later change.
                youtubePlayerState = playerState;
                if(playerState == PlayerConstants.PlayerState.PLAYING) {
                    // Playback is allowed only when YoutubeUtils.isYoutubeConnectionStatus passes;
                    // the video id is then recorded and the activity pauses its other players,
                    // otherwise the player view is released and a toast is shown.
                    if(YoutubeUtils.isYoutubeConnectionStatus(activity)) {
                        youTubePlayerView.setVisibility(View.VISIBLE);
                        Utils.playingYoutubeVideoId = cardView.videoId;
                        ((TagNAddActivity) activity).pauseOtherYoutube();
                    } else {
                        youTubePlayerView.release();
                        Utils.showToast(activity, activity.getString(R.string.sync_15));
                    }
                } else if(playerState == PlayerConstants.PlayerState.PAUSED) {
                    // Five seconds after a pause, the overlay is shown only if playback has not
                    // resumed in the meantime.
                    new Handler().postDelayed(() -> {
                        if(youtubePlayerState != PlayerConstants.PlayerState.PLAYING) {
                            overlayView.setVisibility(View.VISIBLE);
                        }
                    }, 5000);
                }
                // Runs for every state after the branches above, so PLAYING and PAUSED hide the
                // overlay immediately, while CUED and ENDED show it.
                overlayView.setVisibility(playerState == PlayerConstants.PlayerState.VIDEO_CUED || playerState == PlayerConstants.PlayerState.ENDED ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(YouTubePlayer youTubePlayer, PlayerConstants.PlayerError playerError) {
            }
        };

        youTubePlayerView.initialize(listener, iFramePlayerOptions);

        youTubePlayerView.addFullscreenListener(new FullscreenListener() {
            @Override
            public void onEnterFullscreen(View fullscreenView, Function0<Unit> exitFullscreen) {
                cardView.setFullscreen(true);
                startFullscreen(fullscreenView);
            }

            @Override
            public void onExitFullscreen() {
                cardView.setFullscreen(false);
                clearFullscreenLayout();
            }
        });
    }

    public void cueVideo(String videoId) {
        // Stored on the card first so onReady can cue it if the player is not ready yet.
        cardView.videoId = videoId;

        if(cardView.youtubePlayer != null) {
            cardView.youtubePlayer.cueVideo(videoId, 0);
        }
    }

    public void startFullscreen(View fullscreenView) {
        // Hides the action bar, lets the sensor choose the orientation, and switches to sticky
        // immersive mode.
        YoutubeUtils.hideSupportActionBar(activity);

        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
        );

        ViewGroup contentView = activity.findViewById(android.R.id.content);
        // Any earlier fullscreen view is removed so that only one is attached to the content view
        // at a time.
        if(oldF != null) {
            contentView.removeView(oldF);
        }
        oldF = fullscreenView;
        contentView.addView(oldF);
    }

    public void clearFullscreenLayout() {
        YoutubeUtils.showSupportActionBar(activity);

        // Forces portrait again and restores layout flags that keep content laid out behind the
        // system bars.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        ViewGroup contentView = activity.findViewById(android.R.id.content);
        if(oldF != null) {
            contentView.removeView(oldF);
        }
    }
}
