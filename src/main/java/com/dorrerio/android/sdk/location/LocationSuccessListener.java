/*
 * Receives the result of a Play services location task. Each non-null Location is stored as a
 * trace in TraceStore with the captured context; a null result is only logged.
 */
package com.dorrerio.android.sdk.location;

import android.content.Context;
import android.location.Location;

import com.dorrerio.android.sdk.device.Logger2;
import com.dorrerio.android.sdk.storage.TraceStore;
import com.google.android.gms.tasks.OnSuccessListener;

class LocationSuccessListener implements OnSuccessListener {
    final LocationTracker owner;
    final Context context;

    LocationSuccessListener(LocationTracker owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    public void onLocation(Location location) {
        if (location != null) {
            TraceStore.getInstance().addLocation(context, location);
        } else {
            Logger2.error("Error null location");
        }
    }

    /**
     * The raw OnSuccessListener hands over an Object, so the cast assumes the task yields a
     * Location; any other type throws ClassCastException.
     */
    @Override
    public void onSuccess(Object result) {
        onLocation((Location) result);
    }
}
