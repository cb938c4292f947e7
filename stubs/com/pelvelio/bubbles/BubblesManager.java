// Stand-in for the bubbles library (floating overlay bubbles): shows bubbles as overlay windows at a given place.
package com.pelvelio.bubbles;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;

public class BubblesManager {
    public static class Builder {
        private final BubblesManager manager;

        public Builder(Context context) {
            manager = new BubblesManager(context);
        }

        /** The trash zone belongs to dragging, which this stand-in does not do. */
        public Builder setTrashLayout(int trashLayoutResourceId) {
            return this;
        }

        public Builder setInitializationCallback(OnInitializedCallback callback) {
            manager.callback = callback;
            return this;
        }

        public BubblesManager build() {
            return manager;
        }
    }

    private final WindowManager windowManager;
    private OnInitializedCallback callback;
    private boolean inicializado;

    private BubblesManager(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void initialize() {
        inicializado = true;
        if (callback != null) callback.onInitialized();
    }

    public boolean isInitialized() {
        return inicializado;
    }

    public void addBubble(BubbleLayout bubble, int x, int y) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = x;
        params.y = y;
        windowManager.addView(bubble, params);
    }

    public void removeBubble(BubbleLayout bubble) {
        windowManager.removeView(bubble);
        if (bubble.onRemove != null) bubble.onRemove.onBubbleRemoved(bubble);
    }
}
