/*
 * Tests an Edge body against a Circle body. It finds the point on the transformed segment closest
 * to the circle center and fills contacts[0] when that point lies strictly within the radius,
 * returning 1, or returns 0 otherwise.
 */
package unnamed;

public final strictfp class SegmentCircleCollider implements CollisionHandler {

	public final int collide(Contact[] contacts, Body bodyA, Body bodyB) {
		Edge a = (Edge) bodyA.shape;
		Circle b = (Circle) bodyB.shape;
		
		Vec2[] transformedVertices = a.getTransformedVertices(bodyA.position, bodyA.rotation);
		Vec2 v1 = transformedVertices[0];
		Vec2 v2 = transformedVertices[1];
		Vec2 center = bodyB.position;
		
		Vec2 temp;
		if ((temp = ObjectPool.obtain(v2)) != null) {
			temp.sub(v1);
		} else {
			temp = new Vec2(v2);
			temp.sub(v1);
		}
		
		// Perpendicular of the segment direction
		Vec2 normal = temp;
		float dirX = normal.x;
		normal.x = normal.y;
		normal.y = -dirX;
		
		// Parameter of the point on the segment closest to the circle center
		float det = normal.y * (v2.x - v1.x) - normal.x * (v2.y - v1.y);
		// det equals minus the squared segment length, so this is (center - v1)·(v2 - v1) / |v2 -
		// v1|². Values outside 0..1 are clamped to the endpoints below. For v1 (0,0), v2 (10,0)
		// and center (4,3), the result is 0.4, giving point (4,0).
		float segmentDistance = (normal.x * (v1.y - center.y) - normal.y * (v1.x - center.x)) / det;
		
		Vec2 segmentPoint = null;
		if (segmentDistance < 0) {
			segmentPoint = v1;
		} else if (segmentDistance > 1) {
			segmentPoint = v2;
		} else {
			if ((segmentPoint = ObjectPool.obtain(v1.x + segmentDistance * (v2.x - v1.x), v1.y + segmentDistance * (v2.y - v1.y))) == null) {
				segmentPoint = new Vec2(v1.x + segmentDistance * (v2.x - v1.x), v1.y + segmentDistance * (v2.y - v1.y));
			}
		}
		
		// temp is the same object as normal, so the normal is overwritten here with the vector
		// from the segment point to the center.
		temp.x = center.x;
		temp.y = center.y;
		temp.sub(segmentPoint);
		float d = temp.lengthSquared();
		
		if (d < b.radius * b.radius) {
			contacts[0].setPosition(segmentPoint);
			contacts[0].id = new ContactId();
			temp.normalize();
			contacts[0].setNormal(temp);
			// Depth is distance minus radius, so it is negative for a contact. In the example
			// above with radius 5, distance 3 gives depth -2 and normal (0,1).
			contacts[0].depth = (float) Math.sqrt(d) - b.radius;
			
			ObjectPool.release(normal);
			ObjectPool.release(segmentPoint);
			
			return 1;
		}
		
		ObjectPool.release(normal);
		ObjectPool.release(segmentPoint);
		
		return 0;
	}

}
