/*
 * Stand-in for the YouTube Android Player API, which no registry serves: only the members the app
 * calls. It plays nothing: thumbnails and the player are plain placeholders that name the video.
 */
package com.google.android.youtube.player;

/** A player of YouTube videos. */
public interface YouTubePlayer {

    void cueVideo(String videoId);

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
