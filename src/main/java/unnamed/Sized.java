package unnamed;

/**
 * Exposes a shape's bounding extent and radius.
 */
public interface Sized {
	public Extent getExtent();
	
	public float getRadius();
}
