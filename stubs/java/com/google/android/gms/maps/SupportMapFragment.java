// Stand-in for Google Maps Android API v2: com.google.android.gms.maps.SupportMapFragment.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private MapView mapView;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mapView == null)
            mapView = new MapView(getActivity(), null);
        return mapView;
    }

    /** The map, once the fragment's view exists; null before. */
    public GoogleMap getMap() {
        return mapView == null ? null : mapView.getMap();
    }
}
