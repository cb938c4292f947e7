// Stand-in for the YouTube player (video player): plays nothing, keeps the video it was told to load.
package com.google.android.youtube.player;

/**
 * A class here; the real player is an interface.
 */
public class YouTubePlayer {
    public interface Provider {
    }

    public interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    private String video;

    public void loadVideo(String videoId) {
        video = videoId;
    }

    /** The id last given to loadVideo. */
    public String getVideoId() {
        return video;
    }
}
