/*
 * Wraps a raw Vector, casting each element to Joint on indexed access; clear empties it.
 */
package unnamed;

import java.util.Vector;

/**
 * List of joints.
 */
public class JointList {
	private Vector joints = new Vector();
	
	public final int size() {
		return joints.size();
	}
	
	public final Joint get(int i) {
		return (Joint) joints.elementAt(i);
	}
	
	public final void clear() {
		joints.removeAllElements();
	}
}
