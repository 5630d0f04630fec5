package unnamed;

/**
 * Segment shape from start to end, both local to its body. frontFacing and backFacing tell which
 * side of the segment blocks a box: the front is the side its normal (end - start turned a quarter
 * turn) points away from.
 */
public class Edge extends Shape {
	public Vec2 start;
	public Vec2 end;
	public boolean frontFacing = true;
	public boolean backFacing = true;
	
	/**
	 * Both ends are copied, so offset never moves the caller's vectors.
	 */
	public Edge(Vec2 start, Vec2 end) {
		this.start = new Vec2(start);
		this.end = new Vec2(end);
		// The farthest end from the body's origin; the square of that diameter covers the segment
		// at any rotation.
		float radius = (float) Math.sqrt(Math.max(start.lengthSquared(), end.lengthSquared()));
		this.extent = new Extent(2 * radius, 2 * radius);
	}
	
	public final float directionX() {
		return end.x - start.x;
	}
	
	public final float directionY() {
		return end.y - start.y;
	}
	
	/**
	 * Start and end rotated by angle, then translated by position.
	 */
	public final Vec2[] getTransformedVertices(Vec2 position, float angle) {
		// Rotation by angle: (x cos - y sin, x sin + y cos).
		float cos = (float) Math.cos(angle);
		float sin = (float) Math.sin(angle);
		Vec2[] ends = new Vec2[] {start, end};
		Vec2[] transformed = new Vec2[2];
		
		for (int i = 0; i < 2; i++) {
			float x = ends[i].x * cos - ends[i].y * sin + position.x;
			float y = ends[i].y * cos + ends[i].x * sin + position.y;
			
			// A pooled vector is used when one is free; callers give both back with
			// ObjectPool.release, as paintBody does.
			if ((transformed[i] = ObjectPool.obtain(x, y)) == null) {
				transformed[i] = new Vec2(x, y);
			}
		}
		
		return transformed;
	}
	
	/**
	 * Writes point relative to this segment's start into result.
	 */
	public final void transformBy(Vec2 point, Vec2 result) {
		result.x = point.x - start.x;
		result.y = point.y - start.y;
	}
	
	public final void offset(Vec2 v) {
		// start moves too, and transformBy measures from it.
		start.add(v);
		end.add(v);
	}
	
	/**
	 * Crossing of this segment's line with the segment other, or null when they are parallel or the
	 * line passes beside other.
	 */
	public final Vec2 intersect(Edge other) {
		float dx = directionX();
		float dy = directionY();
		float ex = other.directionX();
		float ey = other.directionY();
		float denominator = dx * ey - dy * ex;
		
		// Parallel lines, or a zero-length segment, have no crossing.
		if (denominator == 0) {
			return null;
		}
		
		// u is the position of the crossing along other, from 0 at its start to 1 at its end.
		float u = (dy * (other.start.x - start.x) - dx * (other.start.y - start.y)) / denominator;
		// The range is closed, so a crossing exactly at either end of other counts; no range is
		// checked along this segment.
		if (u < 0 || u > 1) {
			return null;
		}
		
		return new Vec2(other.start.x + u * ex, other.start.y + u * ey);
	}
}
