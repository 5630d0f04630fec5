package unnamed;

/**
 * Base of every body shape. The extent is a square of side 2 * radius around the body position.
 */
public abstract class Shape implements Bounded {
	public Extent extent;
	
	public Extent getExtent() {
		return extent;
	}
	
	public float getRadius() {
		// Needs extent set; a width of 10 gives radius 5.
		return extent.width / 2;
	}
}
