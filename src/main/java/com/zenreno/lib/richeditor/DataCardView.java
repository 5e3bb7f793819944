package com.zenreno.lib.richeditor;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.zenreno.youtube.YoutubeUtils;

/**
 * Card of a YouTube block; keeps the URL the block is saved with, its video id, and the player
 * once it is ready.
 */
public class DataCardView extends CardView {

    public String videoId;
    public YouTubePlayer youtubePlayer;
    private String videoUrl;
    private boolean fullscreen;

    public DataCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    /** Also takes the video id out of the URL. */
    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
        this.videoId = YoutubeUtils.getYoutubeVideoId(videoUrl);
    }

    public String getVideoId() {
        return videoId;
    }

    public YouTubePlayer getYoutubePlayer() {
        return youtubePlayer;
    }

    public void setYouTubePlayer(YouTubePlayer youtubePlayer) {
        this.youtubePlayer = youtubePlayer;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }
}
