/*
 * Finds routes between numbered map points with A* search, and reports distances and connection
 * details for them. constructWayPoint must run first. It rebuilds the shared static map nodes, a
 * graph with two-way weighted edges built from a JSON object. It also rebuilds allpoints, the
 * point coordinates read from the database. findNextStep then searches from one point id to
 * another and stores the route in the shared static path through constructPath, which getPath,
 * getPathSize and getTotalRealDistance read afterwards.
 */
package PathFinding;

import android.app.Activity;
import android.database.Cursor;

import com.google.android.gms.maps.model.LatLng;
import com.telroto.ORBA.DBAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AStar {

	/**
	 * Keyed by point id and replaced whole by constructWayPoint; the Node objects are reused
	 * across searches, so their g, f and come_from hold whatever the last search left.
	 */
	public static HashMap<Integer, Node> nodes = null;
	public static HashMap<Integer, NodePoint> allpoints = null;
	/**
	 * Holds the last route found, start first; constructPath refills this same list, so a
	 * reference returned earlier changes with each search.
	 */
	public static ArrayList<Node> path = new ArrayList<Node>();
	public static int start_id;
	public static int end_id;
	public static String startName = null;
	public static String endName = null;

	public static HashMap<Integer, Node> GetNodes() {
		return nodes;
	}
	
	public static ArrayList<Node> getPath() {
		return path;
	}
	
	public static int getPathSize() {
		return (path != null ? path.size() : 0);
	}

	public static void setStartPoint(int val) {
		start_id = val;
	}

	public static int getStartPoint() {
		return start_id;
	}
	
	public static void setStartName(String val) {
		startName = val;
	}
	
	public static void setEndName(String val) {
		endName = val;
	}

	public static String getStartName() {

		// A start id of zero or below stands for the user's position rather than a stored point.
		if (start_id <= 0) return "Current Location";
		return (startName != null ? startName : "Current Location");
	}
	
	public static String getEndName() {
		return (endName);
	}
	
	/**
	 * Picks the node whose point is nearest by getDistance and skips nodes without a coordinate;
	 * returns 0 when location is null or no node has a point.
	 */
	public static int GetClosestNode(LatLng location) {
		
		float lowestDist = 1000000000000f;
		int chosenIndex = 0;
		
		if (location == null) return 0;
		
		for (int key : nodes.keySet()) {
			
			NodePoint np = getPoint(key);
			if (np == null) continue;
			float dist = (float) getDistance(location.latitude, location.longitude, np.coordinate.latitude, np.coordinate.longitude);
			if (dist < lowestDist) {
				lowestDist = dist;
				chosenIndex = key;
			}
		}
		
		return chosenIndex;
	}
	
	/**
	 * Takes the first column of the first row from getBranchPoint as the point id; yields 0 when
	 * no row comes back.
	 */
	public static int GetBranchPointID(Activity activity, int post_id) {
		DBAdapter db = new DBAdapter(activity, "ORBA.db");
        db.open();
        Cursor mCursor = db.getBranchPoint(Integer.toString(post_id));
        db.close();
        
        int point_id = 0;
        
        if (mCursor.moveToFirst()) {
        	String strPoint = mCursor.getString(0);
        	point_id = Integer.parseInt(strPoint);
        }
        
        mCursor.close();
        return point_id;
	}
	
	public static double DEGREES_RADIANS(double angle) {
	    return angle / 180.0 * Math.PI;
	}
	
	public static float getTotalRealDistance() {
		
		float totalDist = 0;
		
		ArrayList<Node> path = getPath();
		
		// The loop runs size minus one times, summing haversine metres between consecutive nodes,
		// so a path of zero or one node totals 0.
		for (int i=0;i<(path.size() - 1);i++) {
			NodePoint np1 = getPoint(path.get(i).key);
			NodePoint np2 = getPoint(path.get(i + 1).key);
			
			double total = getRealDistance(np1.coordinate.latitude, np1.coordinate.longitude, np2.coordinate.latitude, np2.coordinate.longitude);
			totalDist += total;
		}
		
		return totalDist;
	}

	/**
	 * Haversine distance on a sphere of radius 6371 km, returned in metres; one degree of latitude
	 * along a meridian gives 6371 × π/180 ≈ 111.19 km, about 111195.
	 */
	public static float getRealDistance(double lat1, double lon1, double lat2, double lon2) {
		int R = 6371; // km
		double dLat = DEGREES_RADIANS(lat2 - lat1);
		double dLon = DEGREES_RADIANS(lon2 - lon1);
		lat1 = DEGREES_RADIANS(lat1);
		lat2 = DEGREES_RADIANS(lat2);

		double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
		        Math.sin(dLon/2) * Math.sin(dLon/2) * Math.cos(lat1) * Math.cos(lat2); 
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a)); 
		double d = R * c;	
		return (float) (d * 1000);
	}
	
	public static String GetConnectionDescription(Activity activity, int from_point, int to_point) {
		DBAdapter db = new DBAdapter(activity, "ORBA.db");
        db.open();
        Cursor mCursor = db.getConnector(Integer.toString(from_point), Integer.toString(to_point));
        db.close();
        
        String description = "";
        
        if (mCursor.moveToFirst()) {
        	// Column 0 holds the point the row starts from; a match with from_point selects the
        	// forward text in column 2, otherwise the reverse text in column 3, so one row serves
        	// both directions.
        	if (from_point == Integer.parseInt(mCursor.getString(0)))
        		description = mCursor.getString(2);
        	else
        		description = mCursor.getString(3);
        }
        
        mCursor.close();
        
        // Stored text escapes apostrophes with a backslash, and this restores them; a missing row
        // leaves the empty string.
        description = description.replace("\\'", "'");
		return description;
	}


	public static int GetConnectionType(Activity activity, int from_point, int to_point)
	{
		DBAdapter db = new DBAdapter(activity, "ORBA.db");
		db.open();
		Cursor mCursor = db.getConnector(Integer.toString(from_point), Integer.toString(to_point));
		db.close();
		int  connectionType = 0;

		if (mCursor.moveToFirst()) {
			// Column 4 holds the type as text; an empty value counts as type 0, the same as a
			// missing row.
			String strtmp = mCursor.getString(4);
			if (!strtmp.isEmpty())
				connectionType = Integer.parseInt(strtmp);
			else
				connectionType = 0;
		}
		mCursor.close();

		return connectionType;
	}
	
	public static void ClearPath() {
		
		path.clear();
	}
	
	/**
	 * Follows come_from links from the goal back to the start, then moves them from the end of the
	 * temporary list into path: goal C reached from B, reached from A, gives [C, B, A] and then
	 * path [A, B, C].
	 */
	public static ArrayList<Node> constructPath(Node node) {
		
		ArrayList<Node> tmpAry = new ArrayList<Node>();
		
		tmpAry.add(node);
		while (node.come_from != null) {
			node = node.come_from;
			tmpAry.add(node);
		}
		
		path.clear();
		while (tmpAry.size() > 0) {
			int removeIndex = tmpAry.size() - 1;
			path.add(tmpAry.get(removeIndex));
			tmpAry.remove(removeIndex);
		}
		
		return path;
	}
	
	/**
	 * A* search over the graph from constructWayPoint; returns the shared path, or null when the
	 * maps are unbuilt, either id or its node is unknown, or the goal is unreachable.
	 */
	public static ArrayList<Node> findNextStep(int src_id, int target_id) {
		
        if (allpoints == null) return null;

        NodePoint src = allpoints.get(src_id);
        NodePoint target = allpoints.get(target_id);
        
        ArrayList<Node> closedset = new ArrayList<Node>();
        ArrayList<Node> openset = new ArrayList<Node>();

        if (target == null || src == null) return null;
        
        Node goal = nodes.get(target.pid);
        Node start = nodes.get(src.pid);
        // a point with no arcs has no node and no route
        if (goal == null || start == null) return null;

        start.come_from = null;
        start.g = 0;
        start.f = (float) heuristic_cost_estimate(src.coordinate, target.coordinate);

        openset.add(start);
        while (openset.size() > 0) {
            
            // The open node with the lowest f is taken.
            float lowest = Float.MAX_VALUE;
            int lowesti = 0;
            
            // Linear scan of the open list; on ties the earliest index wins.
            for (int i=0;i<openset.size();i++) {
            	
                float curf = openset.get(i).f;
                if (curf < lowest) {
                    lowest = curf;
                    lowesti = i;
                }
            }
            Node current = openset.get(lowesti);
            openset.remove(lowesti);

            closedset.add(current);
            
            if (current == goal)
                return constructPath(goal);
            
            for (int i=0;i<current.neighbors.size();i++) {
            	
            	NodeConnection connection = current.neighbors.get(i);
                Node neighbor = connection.node;

                float tentative_g_score = current.g + connection.cost;
                // A closed node is reconsidered only on a strictly cheaper route; it then gets new
                // scores and rejoins the open list while staying in the closed list.
                if (closedset.contains(neighbor) && tentative_g_score >= neighbor.g)
                    continue;

                // A node not yet open always takes this route; an open one takes it when it costs
                // no more than its current g.
                if (!openset.contains(neighbor) || tentative_g_score <= neighbor.g) {
                    neighbor.come_from = current;
                    neighbor.g = tentative_g_score;
                    
                    neighbor.f = (float) (neighbor.g + heuristic_cost_estimate(allpoints.get(neighbor.key).coordinate, target.coordinate));

                    if (!openset.contains(neighbor)) {
                        openset.add(neighbor);
                    }
                }
            }
        }

        return null;
    }
	
	/**
	 * Each JSON key names two point ids as "a,b", and its value is the crossing cost. Each node
	 * gets a connection to the other with that cost, so every edge is two-way. A cost that won't
	 * parse stays 0.
	 */
	public static void constructWayPoint(JSONObject arc, Activity activity) {
		
		nodes = null;
		allpoints = null;
		nodes = new HashMap<Integer, Node>();
		allpoints = new HashMap<Integer, NodePoint>();
		
		Iterator<String> iter = arc.keys();
		while (iter.hasNext()) {
			
			String key =  iter.next();
			float cost = 0;
			
			try {
				cost = Float.parseFloat(arc.getString(key));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			String[] ns = key.split(",");
			Node node1 = nodes.get(Integer.parseInt(ns[0]));
			Node node2 = nodes.get(Integer.parseInt(ns[1]));
			
			if (node1 == null) {
				
				node1 = new Node();
				node1.key = Integer.parseInt(ns[0]);
				node1.g = 0;
				node1.f = 0;
				nodes.put(node1.key, node1);
			}
			
			if (node2 == null) {
				
				node2 = new Node();
				node2.key = Integer.parseInt(ns[1]);
				node2.g = 0;
				node2.f = 0;
				nodes.put(node2.key, node2);
			}
			
			NodeConnection con1 = new NodeConnection();
			con1.cost = cost;
			con1.node = node1;
			
			NodeConnection con2 = new NodeConnection();
			con2.cost = cost;
			con2.node = node2;
			
			node1.addNeighbor(con2);
			node2.addNeighbor(con1);
		}
		
		DBAdapter db = new DBAdapter(activity, "ORBA.db");
        db.open();
        Cursor cursor = db.getAllMap();
        if(cursor.moveToFirst())
        {
	        if(cursor.getCount()>0)
	        {
	        	 for (int i = 0; i < cursor.getCount(); i++)    
			     {  
	        		 // Each row gives a point id in column 0 and a coordinate in column 1 as
	        		 // "lat:lng", so "51.5:-0.1" becomes LatLng(51.5, -0.1).
	        		 NodePoint npt = new NodePoint();
	        		 npt.pid = Integer.parseInt(cursor.getString(0));
	        		 String[] ary = cursor.getString(1).split(":");
	        		 LatLng latlng = new LatLng(Double.parseDouble(ary[0]), Double.parseDouble(ary[1]));
	        		 npt.coordinate = latlng;
	        		 
	        		 allpoints.put(npt.pid, npt);
	        		 
		             cursor.moveToNext();  
			     }  
	        }  
		}  
        cursor.close();
        db.close();
	}
	
	public static NodePoint getPoint(int id) {
		
		return allpoints.get(id);
	}
		
	public static void SetEndPoint(int point_id) {
		end_id = point_id;
	}
	
	public static int GetEndPoint() {
		return end_id;
	}

    public static double heuristic_cost_estimate(LatLng startPos, LatLng endPos) {
        return getDistance(startPos.latitude, startPos.longitude, endPos.latitude, endPos.longitude);
    }

    /**
     * 100000 times the squared difference in degrees, with no square root; 0.001 degrees of
     * latitude alone gives 0.1, and twice that gives 0.4. It ranks candidates in GetClosestNode
     * and serves as the A* estimate.
     */
    public static double getDistance(double lat1, double lng1, double lat2, double lng2) {  
        
        double dLat = lat2 - lat1;
        double dLng = lng2 - lng1; 
        return 100000 * (dLat * dLat + dLng * dLng);
    }
}
