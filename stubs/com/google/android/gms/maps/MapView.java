// Stand-in for Google Maps (map renderer): an empty view whose map keeps what is set on it.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final GoogleMap mapa = new GoogleMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Hands this view's one map to the callback on the main thread. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        // Answers even if onCreate was never called, unlike the real view.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(mapa);
            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    /**
     * Lifecycle calls do nothing here.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }
}
