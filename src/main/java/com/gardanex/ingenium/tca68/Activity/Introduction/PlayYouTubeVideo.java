/*
 * Builds a YouTube player view in code as the whole screen, initialises it with the KEY extra and,
 * once it is ready, cues the videoId extra; a failed start shows a toast.
 */
package com.gardanex.ingenium.tca68.Activity.Introduction;

import android.os.Bundle;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

/**
 * Plays the YouTube video videoId with the API key KEY.
 */
public class PlayYouTubeVideo extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YouTubePlayerView playerView = new YouTubePlayerView(this);
        setContentView(playerView);

        String videoId = getIntent().getStringExtra("videoId");
        playerView.initialize(getIntent().getStringExtra("KEY"), new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
                // A restored player keeps its own video and position, and cueing again would reset
                // it.
                if (!wasRestored) {
                    // cueVideo loads the video without starting playback.
                    player.cueVideo(videoId);
                }
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
                Toast.makeText(PlayYouTubeVideo.this, "Could not play the video: " + result, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
