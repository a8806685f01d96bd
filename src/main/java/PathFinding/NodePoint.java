/*
 * A point id paired with its map coordinate, parsed from database text.
 */
package PathFinding;

import com.google.android.gms.maps.model.LatLng;

public class NodePoint {

	public LatLng coordinate;
	int pid;
}
