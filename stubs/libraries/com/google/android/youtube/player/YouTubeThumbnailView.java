/*
 * Stand-in for the YouTube Android Player API, which no registry serves: only the members the app
 * calls. It plays nothing: thumbnails and the player are plain placeholders that name the video.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Shows a video's thumbnail: here a solid dark red placeholder, described by the video id. */
public class YouTubeThumbnailView extends ImageView {

    public YouTubeThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(String developerKey, OnInitializedListener listener) {
        YouTubeThumbnailView view = this;
        post(() -> listener.onInitializationSuccess(view, new YouTubeThumbnailLoader() {
            private OnThumbnailLoadedListener loadedListener;
            private String videoId;

            @Override
            public void setVideo(String videoId) {
                this.videoId = videoId;
                setBackgroundColor(Color.rgb(0xB7, 0x1C, 0x1C));
                setContentDescription("YouTube video " + videoId);
                post(() -> {
                    if (loadedListener != null) {
                        loadedListener.onThumbnailLoaded(view, this.videoId);
                    }
                });
            }

            @Override
            public void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener) {
                this.loadedListener = listener;
            }

            @Override
            public void release() {
                loadedListener = null;
            }
        }));
    }

    public interface OnInitializedListener {
        void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader loader);

        void onInitializationFailure(YouTubeThumbnailView view, YouTubeInitializationResult result);
    }
}
