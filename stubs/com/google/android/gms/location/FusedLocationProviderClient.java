// Stand-in for Google Play services location (device location): the last fix LocationManager knows, GPS first, then network.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;

public class FusedLocationProviderClient {
    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    @SuppressLint("MissingPermission")
    public Task<Location> getLastLocation() {
        // Read at once from LocationManager, not from the fused provider; null when neither
        // provider has a fix.
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location ubicacion = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (ubicacion == null) ubicacion = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        return new Task<>(ubicacion);
    }
}
