package com.pelvelio.tuserenataco;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.Arrays;

/***********************************************************************
 * Clase para mostrar el mapa para indicar donde se encuentra el usuaio.
 **********************************************************************/
public class FMapa extends Fragment {

    //Cosas para mapa
    MapView mMapView;
    private GoogleMap mMap;
    private LatLng miPosicion;
    private Marker marcador;
    private MarkerOptions opcionMarcador;
    CameraPosition cameraPosition;

    //Instanciando conexion para localización
    private static FusedLocationProviderClient mFusedLocationClient;

    /**
     * Fallback coordinates used when there is no last location or GPS is off.
     */
    double latitud=4.701;
    double longitud=-74.0802;

    private Toast toast;
    private static final String TAG = "MAPA ===";

    /**
     * Holds the markers added by miMapa; it is cleared together with the map by the my-location
     * button.
     */
    ArrayList<Marker> listMarkers = new ArrayList<>();

    public FMapa() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_mapa, container, false);

        mMapView = view.findViewById(R.id.mapView);
        mMapView.onCreate(savedInstanceState);

        mMapView.onResume();// needed to get the map to display immediately

        try {
            // A failure here is only logged, and map setup continues.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {

                mMap = googleMap;

                //El mapa aún no tiene posición.

                /***********************************
                 * Mecanismo para revisar los permisos
                 * de ubicación necesarios.
                 * */

                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "NO TIENE PERMISOS");

                    // Request code 7 must match the check in onRequestPermissionsResult.
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 7);// el int es un cpo p2que es requestcode

                } else {
                    Log.d(TAG, "YA TIENE PERMISOS");
                    muestraMapa();
                }


                /*********************************************
                 * AQUÍ PONGO EL DRAGMARKER PARA CUANDO EL USUSARIO QUIERA CAMBIAR DE POSICION MANUALMENTE
                 * *******************************************/
                mMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
                    @Override
                    public void onMarkerDragStart(Marker marker) {

                    }

                    @Override
                    public void onMarkerDrag(Marker marker) {

                    }

                    @Override
                    public void onMarkerDragEnd(Marker marker) {
                        // The stored position is the LatLng.toString() text, not bare numbers.
                        Inicio.position = marker.getPosition().toString();
                    }
                });

                //Evento del botón que ubica el Ips por defecto del celular.
                mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                    // Clearing removes the old marker before muestraMapa adds a new one; returning
                    // false keeps the default camera move to the device location.
                    @Override
                    public boolean onMyLocationButtonClick() {
                        mMap.clear();
                        listMarkers.clear();
                        muestraMapa();
                        return false;
                    }
                });

                //Evento del click sobre el mapa para cambiar la posicion
                mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @SuppressLint("MissingPermission")
                    @Override
                    public void onMapClick(LatLng latLng) {


                        // Sin permiso de ubicación, o antes de que llegue, aún no hay marcador: el toque lo crea.
                        if (marcador == null) {
                            miPosicion = latLng;
                            miMapa();
                        }
                        marcador.setPosition(latLng);
                        Inicio.position = latLng.toString();
                        mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
                    }
                });


            }
        });

        return view;
    }

    //Mecanismo para revisar los resultados de la peticion por parte del usuario de los permisos.
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        Log.d(TAG, "permissions: " + Arrays.toString(permissions)); //--> retorna el tipo de permiso que se está solicitando (vacío si se interrumpió)
        Log.d(TAG, "grantResults: " + Arrays.toString(grantResults));//--> retorna lo que el usuario eligió

        if (requestCode == 7) {

            // Only a single-permission grant of fine location shows the map; a denial does nothing
            // more.
            if (permissions.length == 1 && //el length es el tamaño de los permisos que se estan solicitando
                    Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[0]) && //retorna el tipo de permiso que solicita
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) { //lo que el usuario acepto de la ventana
                muestraMapa();

            }
        }
    }

    //Método que define que muestra como primero el mapa.
    public void muestraMapa() {

        //Revisando si tiene permisos

        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "SIN PERMISOS RETORNANDO");
            return;
        }
        mMap.setMyLocationEnabled(true);


        // With GPS off, Inicio.position stays null and the fallback coordinates are shown. In the
        // null-location branch below, the null is overwritten at the end, so Inicio.position holds
        // the fallback text there.
        if (LocationUtiliti.isGPSProvider(getContext())) {
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getContext());

            // The context is cast to Activity so the listener is tied to the activity's lifecycle.
            mFusedLocationClient.getLastLocation().addOnSuccessListener((Activity) getContext(), new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if (location == null) {
                        toast = Toast.makeText(getContext(), getResources().getString(R.string.strGpsOff2), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.show();
                        Inicio.position = null;
                        miPosicion = new LatLng(latitud, longitud);
                    } else {

                        miPosicion = new LatLng(location.getLatitude(), location.getLongitude());
                    }
                    Inicio.position = miPosicion.toString();
                    miMapa();
                }
            });

        } else {
            toast = Toast.makeText(getContext(), getResources().getString(R.string.strGpsOff), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
            Inicio.position = null;
            miPosicion = new LatLng(latitud, longitud);
            miMapa();
        }

    }

    private void miMapa() {

        opcionMarcador = new MarkerOptions();

        marcador = mMap.addMarker(opcionMarcador
                .position(miPosicion)
                .title(getResources().getString(R.string.strAqui))
                .snippet(getResources().getString(R.string.strMueveMarcador))
                .draggable(true));
        listMarkers.add(marcador);

        // Zoom 16 centers the camera closely on the new marker.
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
