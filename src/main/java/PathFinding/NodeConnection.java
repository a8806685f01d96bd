/*
 * One edge leading to a node, with the cost of crossing to it.
 */
package PathFinding;

public class NodeConnection {

	Node node;
	float cost;
	
}
