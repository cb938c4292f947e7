/*
 * Shows a map centred on the stored position of one entry of Inicio.listaPlaya, with a marker at
 * that spot. onCreateView inflates the layout, starts the MapView and asks for the map
 * asynchronously. Once the map is ready, muestraMapa turns the entry's "lat,lng" text into a
 * LatLng, falling back to the default coordinates, and miMapa adds the marker and moves the camera
 * there. The lifecycle overrides pass each fragment event on to the MapView, which needs those
 * calls to draw and release the map.
 */
package com.pelvelio.tuserenataco;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.location.FusedLocationProviderClient;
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

public class FMapa3 extends Fragment {
    MapView mMapView;
    private GoogleMap mMap;

    //  Posicion por defecto si el evento no tiene coordenadas
    double latitud = 4.701;
    double longitud = -74.0802;
    CameraPosition cameraPosition;


    private MarkerOptions opcionMarcador;
    private Marker marcador;
    private LatLng miPosicion;
    private Toast toast;
    private static FusedLocationProviderClient mFusedLocationClient;
    /**
     * Collects every marker miMapa adds; nothing in this class removes them.
     */
    ArrayList<Marker> listMarkers = new ArrayList<Marker>();

    public FMapa3() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_mapa2, container, false);
        mMapView = v.findViewById(R.id.mapaView);
        // The view is created with the fragment's saved state and resumed at once; onResume below
        // resumes it again on each return to the foreground.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();

        try {
            // A failure here is only logged; getMapAsync still runs.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // mMap stays null until this callback fires, so muestraMapa and miMapa must not run before
        // it.
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mMap= googleMap;
                muestraMapa();
            }
        });
        return v;
    }

    public void muestraMapa(){
        // The text must be non-null and at least 2 characters. "4.7,-74.1" splits into two
        // numbers; "12" passes the length check but splits into one part, so latLong[1] throws and
        // the catch uses the default.
        if(Inicio.listaPlaya.get(Inicio.mapIndice).getPosition()!=null &&
                Inicio.listaPlaya.get(Inicio.mapIndice).getPosition().length()>=2 ){
            String[] latLong = Inicio.listaPlaya.get(Inicio.mapIndice).getPosition().split(",");
            try {
                miPosicion= new LatLng(Double.parseDouble(latLong[0]),Double.parseDouble(latLong[1]));
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                // Sin "latitud,longitud" numéricos se muestra la posición por defecto
                miPosicion= new LatLng(latitud,longitud);
            }
        }else {
            miPosicion= new LatLng(latitud,longitud);
        }
        miMapa();
    }

    private void miMapa(){
        opcionMarcador= new MarkerOptions();
        // The marker is draggable, titled from a string resource and carries the entry's address
        // as its snippet.
        marcador=mMap.addMarker(opcionMarcador.position(miPosicion)
                .title(getResources().getString(R.string.strDirecEvent))
                .snippet(Inicio.listaPlaya.get(Inicio.mapIndice).getDireccion())
                .draggable(true));
        listMarkers.add(marcador);
        // Zoom 16 centred on the chosen position, animated rather than jumped to.
        cameraPosition=new CameraPosition.Builder().target(miPosicion).zoom(16).build();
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
