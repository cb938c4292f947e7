// Stand-in for the bubbles library (floating overlay bubbles): the bubble's view; a tap calls its click listener.
package com.pelvelio.bubbles;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class BubbleLayout extends FrameLayout {
    public interface OnBubbleClickListener {
        void onBubbleClick(BubbleLayout bubble);
    }

    public interface OnBubbleRemoveListener {
        void onBubbleRemoved(BubbleLayout bubble);
    }

    /**
     * Never called here, since nothing removes the bubble.
     */
    OnBubbleRemoveListener onRemove;

    public BubbleLayout(Context context) {
        super(context);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBubbleClickListener(final OnBubbleClickListener listener) {
        // Takes the view's click listener, so a later setOnClickListener replaces it.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBubbleClick(BubbleLayout.this);
            }
        });
    }

    public void setOnBubbleRemoveListener(OnBubbleRemoveListener listener) {
        onRemove = listener;
    }

    /** The bubble is not dragged here, so it has no wall to stick to. */
    public void setShouldStickToWall(boolean shouldStick) {
    }
}
