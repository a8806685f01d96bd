// Stand-in for Google Maps Android API v2: com.google.android.gms.maps.Projection (Web Mercator).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final CameraPosition camera;
    private final int width, height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    /** Web Mercator position in 0..1 on both axes (y grows southwards). */
    static double[] world(LatLng p) {
        double sin = Math.sin(Math.toRadians(p.latitude));
        return new double[] { (p.longitude + 180) / 360, 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI) };
    }

    /** Screen pixel of a point: the camera target is the view's centre, the bearing points up. */
    public Point toScreenLocation(LatLng location) {
        double scale = 256 * Math.pow(2, camera.zoom);
        double[] p = world(location), c = world(camera.target);
        double dx = (p[0] - c[0]) * scale, dy = (p[1] - c[1]) * scale;
        double b = Math.toRadians(camera.bearing);
        double x = dx * Math.cos(b) + dy * Math.sin(b), y = -dx * Math.sin(b) + dy * Math.cos(b);
        return new Point((int) Math.round(width / 2.0 + x), (int) Math.round(height / 2.0 + y));
    }
}
