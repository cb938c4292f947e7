/*
 * Static location helpers: two methods report whether the GPS or the network provider is enabled,
 * and obtenUbicacion returns a LatLng for the device. obtenUbicacion falls back to one fixed
 * default coordinate when neither location permission is granted, when GPS is off, or when there
 * is no last known fix. Otherwise it uses the last cached fix without requesting a new one. It
 * keeps its latest manager, criteria, location and position in static fields shared by all
 * callers.
 */
package com.pelvelio.tuserenataco;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.maps.model.LatLng;

public class LocationUtiliti {
    private static final String TAG = "LocationUtiliti";
    static LocationManager locationmanager;
    private static boolean isGPSEnabled;
    @SuppressWarnings("unused")
    private static String provider_info;
    @SuppressWarnings("unused")
    private static boolean isNetworkEnabled;
    static Location location;
    static Criteria criteria;
    static LatLng position;
    private static FusedLocationProviderClient mFusedLocationClient;

    /**
     * Queries the LocationManager afresh on each call; no result is cached.
     */
    public static boolean isGPSProvider(Context context){
        final LocationManager mlocManager = (LocationManager) context.getSystemService( Context.LOCATION_SERVICE );

        return mlocManager.isProviderEnabled( LocationManager.GPS_PROVIDER );

    }

    public static boolean isNetowrkProvider(Context context){
        final LocationManager mlocManager = (LocationManager) context.getSystemService( Context.LOCATION_SERVICE );

        return mlocManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER );

    }

    /**
     * Either fine or coarse permission is enough to proceed.
     */
    public static LatLng obtenUbicacion(Context context) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // devolvemos una ubicacion por defecto en caso no se tengan permiso para acceder a la ubicacion del usuario
            return new LatLng(4.701, -74.0802);

        }

        Log.d(TAG, "=== obteniendo ubicacion");
        locationmanager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        Log.d(TAG, "=== locationmanager: " + locationmanager);

        criteria = new Criteria();

        Log.d(TAG, "=== criteria: " + criteria);

        // Only GPS being enabled gates the read; with GPS off the default is used even if the
        // network provider is on.
        isGPSEnabled = locationmanager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!isGPSEnabled){
            position=new LatLng(4.701,-74.0802);
            Log.d(TAG, "=== position por defecto");

        } else {
            // An empty Criteria with enabledOnly false lets getBestProvider pick any provider,
            // enabled or not. getLastKnownLocation then returns that provider's cached fix or
            // null.
            location = locationmanager.getLastKnownLocation(locationmanager.getBestProvider(criteria, false));

            Log.d(TAG, "=== location: " + location);

            if (location == null) { // sin ultima ubicacion conocida
                position = new LatLng(4.701, -74.0802);
                Log.d(TAG, "=== position por defecto");
                return position;
            }

            position = new LatLng(location.getLatitude(), location.getLongitude());

            Log.d(TAG, "=== Latitud " + location.getLatitude());
            Log.d(TAG, "=== Longitud " + location.getLongitude());

        }

        // Reached with either the default (GPS off) or the last known fix.
        return position;
    }
}
