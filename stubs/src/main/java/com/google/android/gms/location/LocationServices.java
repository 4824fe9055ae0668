// Stand-in for com.google.android.gms.location.LocationServices (Google Play services location is
// a service of another app, absent here): gives the fused location client below.
package com.google.android.gms.location;

import android.app.Activity;

public class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
