// Stand-in for Google Maps Android API v2: com.google.android.gms.maps.model.Marker.
package com.google.android.gms.maps.model;

public final class Marker {
    private final String id;
    private final LatLng position;
    private final String title;
    private BitmapDescriptor icon;

    /** Made by GoogleMap.addMarker only. */
    public Marker(String id, MarkerOptions options) {
        this.id = id;
        this.position = options.position;
        this.title = options.title;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Only stores the icon; the Maps marker redraws itself with it.
     */
    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }
}
