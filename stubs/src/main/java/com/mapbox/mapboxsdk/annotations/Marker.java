// Stand-in for com.mapbox.mapboxsdk.annotations.Marker: a marker on the map.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class Marker {
    /**
     * This stub fixes the marker's position and icon when it is made, while the SDK's Marker can
     * change them later through setPosition and setIcon.
     */
    private final LatLng position;
    private final Icon icon;

    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public Icon getIcon() {
        return icon;
    }
}
