/*
 * Stand-in for the YouTube Android Player API, which no registry serves: only the members the app
 * calls. It plays nothing: thumbnails and the player are plain placeholders that name the video.
 */
package com.google.android.youtube.player;

/** Loads the thumbnail of one video into a YouTubeThumbnailView. */
public interface YouTubeThumbnailLoader {

    void setVideo(String videoId);

    void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener);

    void release();

    enum ErrorReason {
        NETWORK_ERROR
    }

    interface OnThumbnailLoadedListener {
        void onThumbnailLoaded(YouTubeThumbnailView view, String videoId);

        void onThumbnailError(YouTubeThumbnailView view, ErrorReason errorReason);
    }
}
