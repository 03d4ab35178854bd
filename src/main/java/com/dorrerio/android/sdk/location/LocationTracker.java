package com.dorrerio.android.sdk.location;

import android.content.Context;

import com.google.android.gms.location.LocationServices;

/**
 * Asks the fused location provider for the device's last location; LocationSuccessListener stores
 * what it delivers in the TraceStore.
 */
public class LocationTracker {
    private final Context context;

    public LocationTracker(Context context) {
        this.context = context.getApplicationContext();
    }

    public void track() {
        LocationServices.getFusedLocationProviderClient(context).getLastLocation()
                .addOnSuccessListener(new LocationSuccessListener(this, context));
    }
}
