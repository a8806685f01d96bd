/*
 * A graph vertex: its id, its outgoing connections, and the predecessor and g/f scores that each
 * search overwrites.
 */
package PathFinding;

import java.util.ArrayList;

public class Node {

	public int key;
	
	public Node come_from;
	float g;
	float f;
	
	ArrayList<NodeConnection> neighbors = new ArrayList<NodeConnection>();
	
	public void addNeighbor(NodeConnection conn) {
		
		neighbors.add(conn);
	}
}
