package unnamed;

/**
 * Mutable 2D vector. The operations change this vector in place.
 */
public class Vec2 {
	public float x;
	public float y;
	
	public Vec2() {
	}
	
	public Vec2(float x, float y) {
		this.x = x;
		this.y = y;
	}
	
	public Vec2(Vec2 v) {
		x = v.x;
		y = v.y;
	}
	
	public final void add(Vec2 v) {
		x += v.x;
		y += v.y;
	}
	
	public final void sub(Vec2 v) {
		x -= v.x;
		y -= v.y;
	}
	
	public final void scale(float s) {
		x *= s;
		y *= s;
	}
	
	/**
	 * A zero vector is left as it is.
	 */
	public final void normalize() {
		float length = length();
		// Only an exact zero is skipped; a very short nonzero vector can still scale to huge
		// components.
		if (length != 0) {
			scale(1 / length);
		}
	}
	
	public final float length() {
		return (float) Math.sqrt(lengthSquared());
	}
	
	public final float lengthSquared() {
		return x * x + y * y;
	}
	
	public final float dot(Vec2 v) {
		return x * v.x + y * v.y;
	}
	
	/**
	 * Writes the projection of this vector on onto into result: (3,4) on (2,0) gives (3,0).
	 */
	public final void project(Vec2 onto, Vec2 result) {
		float lengthSquared = onto.lengthSquared();
		// A zero onto gives the zero vector rather than NaN from 0 / 0.
		float t = (lengthSquared == 0) ? 0 : dot(onto) / lengthSquared;
		// result may be this or onto: t is computed first, and onto.y is read before it is
		// written.
		result.x = onto.x * t;
		result.y = onto.y * t;
	}
}
