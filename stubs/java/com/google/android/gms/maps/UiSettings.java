// Stand-in for Google Maps Android API v2: com.google.android.gms.maps.UiSettings.
package com.google.android.gms.maps;

public final class UiSettings {
    boolean zoomControlsEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
