/*
 * Stand-in for the YouTube Android Player API, which no registry serves: only the members the app
 * calls. It plays nothing: thumbnails and the player are plain placeholders that name the video.
 */
package com.google.android.youtube.player;

/** Why initialization failed; this stand-in always succeeds. */
public enum YouTubeInitializationResult {
    SUCCESS, SERVICE_MISSING
}
