package unnamed;

/**
 * Width and height of a bounding box centred on a body's position.
 */
public class Extent {
	public float width;
	public float height;
	
	public Extent(float width, float height) {
		this.width = width;
		this.height = height;
	}
	
	/**
	 * True when this extent centred at (x, y) and other centred at (ox, oy) overlap or touch.
	 */
	public final boolean overlaps(float x, float y, Extent other, float ox, float oy) {
		// Doubled centre distances are compared with full sizes: widths 10 and 6 with centres 8
		// apart give 16 ≤ 16, which counts as touching.
		return Math.abs(x - ox) * 2 <= width + other.width && Math.abs(y - oy) * 2 <= height + other.height;
	}
}
