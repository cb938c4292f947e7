// Stand-in for Google Maps (map renderer): keeps markers, camera and listeners; tests read them with the getters.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    private final List<Marker> marcadores = new ArrayList<>();
    private CameraPosition camara = new CameraPosition(new LatLng(0, 0), 2);
    private boolean miUbicacion;
    private OnMapClickListener onMapClick;
    private OnMarkerDragListener onMarkerDrag;
    private OnMyLocationButtonClickListener onMyLocationButton;

    public Marker addMarker(MarkerOptions options) {
        Marker marcador = new Marker(options);
        marcadores.add(marcador);
        return marcador;
    }

    public void clear() {
        marcadores.clear();
    }

    public void animateCamera(CameraUpdate update) {
        // Moves at once, with no animation, keeping the previous zoom when the update has none.
        camara = new CameraPosition(update.target, update.zoom == null ? camara.zoom : update.zoom);
    }

    public void setMyLocationEnabled(boolean enabled) {
        // No permission check; the real map throws SecurityException without location permission.
        miUbicacion = enabled;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClick = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        onMarkerDrag = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        onMyLocationButton = listener;
    }

    /**
     * A test-only getter that the real map lacks; it returns the live list.
     */
    public List<Marker> getMarkers() {
        return marcadores;
    }

    public CameraPosition getCameraPosition() {
        return camara;
    }

    public boolean isMyLocationEnabled() {
        return miUbicacion;
    }

    public OnMapClickListener getOnMapClickListener() {
        return onMapClick;
    }

    public OnMarkerDragListener getOnMarkerDragListener() {
        return onMarkerDrag;
    }

    public OnMyLocationButtonClickListener getOnMyLocationButtonClickListener() {
        return onMyLocationButton;
    }
}
