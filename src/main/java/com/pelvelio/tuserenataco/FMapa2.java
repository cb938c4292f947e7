/*
 * Shows the map for the selected agenda event, with a marker on the location saved with that
 * event. Once the map is ready, muestraMapa reads the position string of the entry at
 * Inicio.indexListaAgenda in Inicio.listaContratos and parses it as latitude and longitude. It
 * uses fixed default coordinates when that string is missing or shorter than 2 characters. miMapa
 * adds a marker with the event address and animates the camera to it, and the lifecycle overrides
 * pass each event on to the MapView.
 */
package com.pelvelio.tuserenataco;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

/***********************************************************************
 * Clase para mostrar el mapa para ver la dire. del evento de la fecha de la agenda
 **********************************************************************/
public class FMapa2 extends Fragment {

    //Cosas para mapa
    MapView mMapView;
    private GoogleMap mMap;
    private LatLng miPosicion;
    private Marker marcador;
    private MarkerOptions opcionMarcador;
    CameraPosition cameraPosition;

    /**
     * These coordinates are used when the selected event has no usable position.
     */
    double latitud=4.701;
    double longitud=-74.0802;

    /**
     * Collects every marker miMapa adds.
     */
    ArrayList<Marker> listMarkers = new ArrayList<>();

    public FMapa2() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_mapa2, container, false);

        mMapView = view.findViewById(R.id.mapaView);
        // MapView needs the fragment's lifecycle calls forwarded, starting with onCreate and the
        // saved state.
        mMapView.onCreate(savedInstanceState);

        mMapView.onResume();// needed to get the map to display immediately

        try {
            // Any exception from initializing the maps library is only printed, and setup goes on.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // mMap is assigned only in this callback, so muestraMapa and miMapa run after it is set.
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {

                mMap = googleMap;

                //El mapa aún no tiene posición.

                muestraMapa();


            }
        });

        return view;
    }

    //Método que define que muestra como primero el mapa.
    public void muestraMapa() {

            // A non-null string of at least 2 characters is taken to be "lat,lng"; for example
            // "4.7,-74.1" splits into 4.7 and -74.1.
            if (Inicio.listaContratos.get(Inicio.indexListaAgenda).getPosision() != null &&
                    Inicio.listaContratos.get(Inicio.indexListaAgenda).getPosision().length() >= 2) {
                String[] split = Inicio.listaContratos.get(Inicio.indexListaAgenda).getPosision().split(",");
                // Only the first two parts of the split are used.
                miPosicion = new LatLng(Double.parseDouble(split[0]), Double.parseDouble(split[1]));
            } else {
                miPosicion = new LatLng(latitud, longitud);
            }

            miMapa();

    }

    private void miMapa() {

        opcionMarcador = new MarkerOptions();

        // The marker's snippet is the selected event's address, read from the same list entry as
        // the position.
        marcador = mMap.addMarker(opcionMarcador
                .position(miPosicion)
                .title(getResources().getString(R.string.strDirecEvent))
                .snippet(Inicio.listaContratos.get(Inicio.indexListaAgenda).getDireccion())
                .draggable(true));
        listMarkers.add(marcador);

        // Zoom 16 centers the camera closely on the event location.
        cameraPosition = new CameraPosition.Builder().target(miPosicion).zoom(16).build();
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

}
