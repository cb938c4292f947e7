/*
 * Plays one YouTube video in its own activity. The video id arrives in the intent extra "key", and
 * the player view is initialized with the API key. Once initialization succeeds the video is
 * loaded; a failed initialization is only logged.
 */
package com.pelvelio.tuserenataco;

import android.os.Bundle;
import android.util.Log;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

public class VideoYouTube extends YouTubeBaseActivity {

    protected final String KEY_API = "YOUR_YOUTUBE_API_KEY";
    protected Bundle KeyPasada;
    private String keyVideo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // If the intent carries no extras at all, keyVideo stays null. Extras without a "key"
        // entry fall back to the default id given on the next line.
        KeyPasada = getIntent().getExtras();
        if(KeyPasada!=null){
            keyVideo = KeyPasada.getString("key", "cpYPPXf63a4");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vista_video_youtube);
        YouTubePlayerView youTubePlayerView = findViewById(R.id.player);
        youTubePlayerView.initialize(KEY_API, new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean b) {
                // loadVideo starts playback as soon as the video is loaded, using the keyVideo
                // value set before initialization began.
                youTubePlayer.loadVideo(keyVideo);
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
                // On failure the player stays empty; the result and the provider are written to
                // the error log under the YOU_TUBE tag.
                Log.e("YOU_TUBE", "ESTO RESPONDIO: "+youTubeInitializationResult);
                Log.e("YOU_TUBE", "provider: "+provider);
            }
        });
    }
}
