// Stand-in for the bubbles library (floating overlay bubbles): told when the manager is ready.
package com.pelvelio.bubbles;

public interface OnInitializedCallback {
    void onInitialized();
}
