// Stand-in for Google Maps Android API v2: com.google.android.gms.maps.model.GroundOverlay.
package com.google.android.gms.maps.model;

public final class GroundOverlay {
    private GroundOverlay() {
    }

    /**
     * Does nothing in this stub; Maps removes the overlay from the map.
     */
    public void remove() {
    }
}
