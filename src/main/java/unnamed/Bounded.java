/*
 * Declares two getters: an Extent and a float radius.
 */
package unnamed;

public interface Bounded {
	public Extent getExtent();
	
	public float getRadius();
}
