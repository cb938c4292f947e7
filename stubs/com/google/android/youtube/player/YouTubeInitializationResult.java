// Stand-in for the YouTube player (video player): why a player could not start (never happens here).
package com.google.android.youtube.player;

/**
 * A class here; the real one is an enum.
 */
public class YouTubeInitializationResult {
}
