// Stand-in for Google Maps Android API v2: com.google.android.gms.maps.CameraUpdate.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {
    CameraUpdate() {
    }

    /** The camera after this update, for a map view of the given size. */
    abstract CameraPosition apply(CameraPosition current, int width, int height);
}
