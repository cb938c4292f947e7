// Stand-in for Google Maps (map renderer): a marker kept by the map.
package com.google.android.gms.maps.model;

public class Marker {
    private LatLng position;
    /**
     * Fixed here; Google Maps markers also have setTitle, setSnippet and setDraggable.
     */
    private final String title, snippet;
    private final boolean draggable;

    public Marker(MarkerOptions opciones) {
        position = opciones.position;
        title = opciones.title;
        snippet = opciones.snippet;
        draggable = opciones.draggable;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public boolean isDraggable() {
        return draggable;
    }
}
