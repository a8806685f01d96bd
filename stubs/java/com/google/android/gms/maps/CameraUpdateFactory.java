// Stand-in for Google Maps Android API v2: com.google.android.gms.maps.CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            CameraPosition apply(CameraPosition current, int width, int height) {
                return position;
            }
        };
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate() {
            CameraPosition apply(CameraPosition c, int width, int height) {
                return new CameraPosition.Builder().target(latLng).zoom(c.zoom).bearing(c.bearing).build();
            }
        };
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            CameraPosition apply(CameraPosition c, int width, int height) {
                return new CameraPosition.Builder().target(c.target).zoom(zoom).bearing(c.bearing).build();
            }
        };
    }

    /** Centres the bounds, north up, at the largest zoom that fits them inside the padded view. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            CameraPosition apply(CameraPosition c, int width, int height) {
                double[] sw = Projection.world(bounds.southwest), ne = Projection.world(bounds.northeast);
                double x = (sw[0] + ne[0]) / 2, y = (sw[1] + ne[1]) / 2;
                LatLng centre = new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
                float zoom = c.zoom;
                // Before layout the view size is 0, so the current zoom is kept, where the library
                // throws IllegalStateException. For a 512-pixel square view with no padding and
                // bounds spanning a quarter of the world each way, fit is 8, giving zoom 3.
                if (width > 0 && height > 0) {
                    double fit = Math.min((width - 2 * padding) / (256 * (ne[0] - sw[0])),
                            (height - 2 * padding) / (256 * (sw[1] - ne[1])));
                    zoom = (float) Math.min(21, Math.log(fit) / Math.log(2));
                }
                return new CameraPosition.Builder().target(centre).zoom(zoom).build();
            }
        };
    }
}
