/*
 * Wraps a Vector of bodies in insertion order and casts each entry back to Body on get.
 */
package unnamed;

import java.util.Vector;

/**
 * Ordered list of bodies; a body is found by identity.
 */
public class BodyContainer {
	private Vector bodies = new Vector();
	
	public final int size() {
		return bodies.size();
	}
	
	public final Body get(int i) {
		return (Body) bodies.elementAt(i);
	}
	
	public final void add(Body body) {
		bodies.addElement(body);
	}
	
	/**
	 * Removes only the first occurrence, so a body added twice stays listed once; an absent body
	 * leaves the list unchanged.
	 */
	public final void remove(Body body) {
		bodies.removeElement(body);
	}
	
	public final boolean contains(Body body) {
		return bodies.contains(body);
	}
	
	public final void clear() {
		bodies.removeAllElements();
	}
}
