// Stand-in for com.mapbox.mapboxsdk.maps.UiSettings: whether the user may move the map by touch.
package com.mapbox.mapboxsdk.maps;

public class UiSettings {
    private boolean allGesturesEnabled = true;

    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
        this.allGesturesEnabled = enabled;
    }

    /** Test hook: the last value given to setAllGesturesEnabled (true by default). */
    public boolean areAllGesturesEnabled() {
        return allGesturesEnabled;
    }
}
