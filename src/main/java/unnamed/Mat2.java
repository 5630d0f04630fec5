package unnamed;

/**
 * 2x2 matrix stored as two column vectors.
 */
public class Mat2 {
	public Vec2 col1;
	public Vec2 col2;
	
	/**
	 * Holds the given vectors themselves, so changing col1 or col2 outside changes this matrix.
	 */
	public Mat2(Vec2 col1, Vec2 col2) {
		this.col1 = col1;
		this.col2 = col2;
	}
}
