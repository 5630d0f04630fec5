/*
 * Polygon shape whose vertices are kept in local coordinates. The constructor builds its own
 * vertex array, derives a square extent from the farthest vertex distance to the local origin, and
 * stores the area and centroid. getTransformedVertices and getTransformedCentroid place the shape
 * in the world by rotating, then translating. Their Vec2 results, like computeCentroid's, may come
 * from ObjectPool.obtain, with new Vec2 used when it returns null.
 */
package unnamed;

public class Polygon extends Shape implements Bounded {
	
	public Vec2[] vertices;
	public Vec2 centroid;
	public float area;
	
	public Polygon(Vec2[] vertices) {
		centroid = new Vec2();
		// Fewer than three vertices throws before any field except centroid is set.
		if (vertices.length < 3) {
			throw new IllegalArgumentException("A polygon can not have fewer than 3 edges!");
		}
		
		// A new Vec2 is built from each input vertex instead of storing the caller's objects.
		this.vertices = new Vec2[vertices.length];
		for (int i = 0; i < vertices.length; i++) {
			this.vertices[i] = new Vec2(vertices[i]);
		}
		
		float radius = computeRadius();
		// The extent is a square twice the largest vertex distance from the local origin, not from
		// the centroid. Vertices (0,0),(3,0),(3,4) give radius 5 and a 10 by 10 extent.
		this.extent = new Extent(2 * radius, 2 * radius);
		// Collinear vertices give an area of 0.
		this.area = computeArea();
		Vec2 computedCentroid = computeCentroid();
		// Copies the coordinates out of the computed vector, which may be a pooled object.
		this.centroid.x = computedCentroid.x;
		this.centroid.y = computedCentroid.y;
		
	}
				
	public Polygon() {
		// Leaves vertices null, so computeArea, computeRadius, isConvex and the transform methods
		// throw NullPointerException until vertices is set.
		centroid = new Vec2();
	}
	
	public final float computeArea() {
		// Accumulates the shoelace sum in the area field itself, so right after this call the
		// field holds twice the signed area. The constructor then overwrites it with the returned
		// value. For the square (0,0),(2,0),(2,2),(0,2), the sum is 8 and the method returns 4.
		area = 0;
		for (int i = 0; i < vertices.length; i++) {
			Vec2 current = vertices[i];
			Vec2 next = vertices[(i + 1) % vertices.length];
			
			area += current.x * next.y;
			area -= next.x * current.y;
		}
		
		return Math.abs(area / 2);
	}
	
	/**
	 * Polygon centroid formula. It divides by the signed area, so either vertex order gives the
	 * same point. The result may come from ObjectPool.
	 */
	public final Vec2 computeCentroid() {
		float temp_x = 0;
		float temp_y = 0;
		float signedArea = 0;
		for (int i = 0; i < vertices.length; i++) {
			Vec2 current = vertices[i];
			Vec2 next = vertices[(i + 1) % vertices.length];
			
			temp_x += (current.x + next.x) * (current.x * next.y - current.y * next.x);
			temp_y += (current.y + next.y) * (current.x * next.y - current.y * next.x);
			signedArea += (current.x * next.y - current.y * next.x) / 2;
		}
		
		// A zero signed area makes these float divisions give infinity or NaN. For the square
		// (0,0),(2,0),(2,2),(0,2), both sums are 24 and the signed area is 4, so the centroid is
		// 24/24 = (1,1).
		temp_x /= (6 * signedArea);
		temp_y /= (6 * signedArea);
		
		Vec2 computed;
		if ((computed = ObjectPool.obtain(temp_x, temp_y)) != null) {
			return computed;
		}
		
		return new Vec2(temp_x, temp_y);
	}
	
	public final float computeRadius() {
		// Tracks the largest squared length and takes a single square root at the end.
		float radius = 0;
		for (int i = 0; i < this.vertices.length; i++) {
			float temp_r = vertices[i].x * vertices[i].x + vertices[i].y * vertices[i].y;
			radius = (temp_r > radius) ? temp_r : radius;
		}
		
		radius = (float) Math.sqrt(radius);
				
		return radius;
	}
	
	public boolean isConvex() {
		int len = vertices.length;
		for (int i = 0; i < vertices.length; i++) {
			Vec2 current = vertices[i];
			Vec2 j = vertices[(i + 1) % len];
			Vec2 k = vertices[(i + 2) % len];
			
			float cross = (k.x - current.x) * (j.y - current.y) - (j.x - current.x) * (k.y - current.y);
			
			// True only if every consecutive triple gives a strictly negative value. For
			// (0,0),(1,0),(1,1),(0,1) the first triple gives 1*0 - 1*1 = -1. The reversed order,
			// or any three collinear points, returns false.
			if (cross >= 0) {
				return false;
			}
		}
		
		return true;
	}
	
	public final Vec2[] getTransformedVertices(Vec2 position, float angle) {
		Vec2[] transformed = new Vec2[vertices.length];
		
		float cos = (float) Math.cos(angle);
		float sin = (float) Math.sin(angle);
		
		for (int i = 0; i < vertices.length; i++) {
			// Rotation by angle about the local origin, followed by translation by position.
			float x1 = vertices[i].x * cos - vertices[i].y * sin;
			float y1 = vertices[i].y * cos + vertices[i].x * sin;
			
			x1 += position.x;
			y1 += position.y;
			
			transformed[i] = ObjectPool.obtain(x1, y1);
			
			if (transformed[i] == null) {
				transformed[i] = new Vec2(x1, y1);
			}
		}
		
		return transformed;
	}
	
	public final Vec2 getTransformedCentroid(Vec2 position, float angle) {
		float cos = (float) Math.cos(angle);
		float sin = (float) Math.sin(angle);
		
		float x = centroid.x * cos - centroid.y * sin;
		float y = centroid.y * cos + centroid.x * sin;
		
		x += position.x;
		y += position.y;
		
		Vec2 transformed = ObjectPool.obtain(x, y);
		if (transformed != null) {
			return transformed;
		}
		
		return new Vec2(x, y);
	}
	
	public float getArea() {
		return area;
	}
}
