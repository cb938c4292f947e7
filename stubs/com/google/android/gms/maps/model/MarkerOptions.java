// Stand-in for Google Maps (map renderer): what a new marker is made of.
package com.google.android.gms.maps.model;

public class MarkerOptions {
    /**
     * May stay null; the real map rejects a marker without a position.
     */
    LatLng position;
    String title, snippet;
    boolean draggable;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }
}
