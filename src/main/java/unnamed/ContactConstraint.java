package unnamed;

/**
 * Contact constraint of one body pair. evaluate fills points with the handler that fits the two
 * shapes; preStep and applyImpulse then resolve them with sequential impulses: a normal impulse,
 * a bias impulse on the bias velocities that pushes overlapping bodies apart, and friction.
 */
public class ContactConstraint {
	/**
	 * Handlers write at most this many points into the array.
	 */
	private static final int MAX_POINTS = 4;
	/**
	 * The tangent impulse is capped at half the normal impulse.
	 */
	private static final float FRICTION = 0.5f;
	// Overlap allowed before the bias pushes, and the share of the rest corrected per step.
	private static final float SLOP = 0.5f;
	/**
	 * Example: depth -2.5 with invDt 60 gives bias 0.2 × 60 × (2.5 - 0.5) = 24.
	 */
	private static final float BIAS_FACTOR = 0.2f;
	
	private static final CollisionHandler lineBox = new LineBoxCollision();
	private static final CollisionHandler segmentCircle = new SegmentCircleCollider();
	private static final CollisionHandler polygonBox = new ManifoldSolver();
	private static final CollisionHandler noCollision = new NoCollider();
	
	public Body bodyA;
	public Body bodyB;
	public Contact[] points = new Contact[MAX_POINTS];
	public int pointCount;
	private boolean persistent;
	
	public ContactConstraint(Body bodyA, Body bodyB) {
		for (int i = 0; i < MAX_POINTS; i++) {
			points[i] = new Contact();
		}
		reset(bodyA, bodyB);
	}
	
	final void reset(Body bodyA, Body bodyB) {
		this.bodyA = bodyA;
		this.bodyB = bodyB;
		pointCount = 0;
		persistent = false;
	}
	
	/**
	 * Each handler takes its bodies in the order its casts need. For the swapped pair the bodies are
	 * handed over swapped and the normals turned round, so they still point from bodyA to bodyB.
	 */
	public final void evaluate(float dt) {
		Shape a = bodyA.shape;
		Shape b = bodyB.shape;
		
		if (a instanceof Edge && b instanceof Box) {
			pointCount = lineBox.collide(points, bodyA, bodyB);
		} else if (a instanceof Box && b instanceof Edge) {
			pointCount = collideSwapped(lineBox);
		} else if (a instanceof Edge && b instanceof Circle) {
			pointCount = segmentCircle.collide(points, bodyA, bodyB);
		} else if (a instanceof Circle && b instanceof Edge) {
			pointCount = collideSwapped(segmentCircle);
		} else if (a instanceof Polygon && b instanceof Box) {
			// Two boxes also land here, since a Box is a Polygon; only the Edge tests above must
			// come first.
			pointCount = polygonBox.collide(points, bodyA, bodyB);
		} else if (a instanceof Box && b instanceof Polygon) {
			pointCount = collideSwapped(polygonBox);
		} else {
			// Every pair not matched above goes to noCollision, for example circle with circle or
			// circle with box.
			pointCount = noCollision.collide(points, bodyA, bodyB);
		}
	}
	
	private int collideSwapped(CollisionHandler handler) {
		int count = handler.collide(points, bodyB, bodyA);
		for (int i = 0; i < count; i++) {
			// The handler's normals point from its first body, here bodyB, so they are turned
			// round.
			points[i].normal.scale(-1);
		}
		return count;
	}
	
	public final Contact getPoint(int i) {
		return points[i];
	}
	
	/**
	 * Copies the new points in. A point whose id equals one of the old points keeps that point's
	 * accumulated impulses; the others start from none.
	 */
	public final void setPoints(Contact[] newPoints, int count) {
		// Both arrays start at 0, so points without a matching id get no impulse.
		float[] normal = new float[count];
		float[] tangent = new float[count];
		for (int i = 0; i < count; i++) {
			// All matches are read before the second loop overwrites points; a single loop could
			// match a point that has just been replaced.
			for (int j = 0; j < pointCount; j++) {
				if (points[j].id.equals(newPoints[i].id)) {
					normal[i] = points[j].normalImpulse;
					tangent[i] = points[j].tangentImpulse;
					break;
				}
			}
		}
		for (int i = 0; i < count; i++) {
			Contact point = points[i];
			point.setPosition(newPoints[i].position);
			point.setNormal(newPoints[i].normal);
			point.depth = newPoints[i].depth;
			// The id object is shared with newPoints, not copied.
			point.id = newPoints[i].id;
			point.normalImpulse = normal[i];
			point.tangentImpulse = tangent[i];
		}
		pointCount = count;
		persistent = true;
	}
	
	/**
	 * A newly listed constraint starts with no accumulated impulse.
	 */
	public final void activate() {
		for (int i = 0; i < MAX_POINTS; i++) {
			points[i].normalImpulse = 0;
			points[i].tangentImpulse = 0;
		}
		persistent = false;
	}
	
	public final boolean isPersistent() {
		return persistent;
	}
	
	/**
	 * Works out each point's effective masses and bias, then applies the accumulated impulses, scaled
	 * by relaxation, as a warm start.
	 */
	public final void preStep(float invDt, float dt, float relaxation) {
		for (int i = 0; i < pointCount; i++) {
			Contact c = points[i];
			float nx = c.normal.x;
			float ny = c.normal.y;
			c.r1x = c.position.x - bodyA.position.x;
			c.r1y = c.position.y - bodyA.position.y;
			c.r2x = c.position.x - bodyB.position.x;
			c.r2y = c.position.y - bodyB.position.y;
			
			c.massNormal = 1 / effectiveMass(c, nx, ny);
			c.massTangent = 1 / effectiveMass(c, ny, -nx);
			// Only overlap beyond SLOP is pushed out; shallower contacts get bias 0.
			c.bias = BIAS_FACTOR * invDt * Math.max(0, -c.depth - SLOP);
			// The bias impulse is not warm-started and starts again from 0 in every step.
			c.biasImpulse = 0;
			
			// A relaxation of 1 reapplies the full impulse from the last step, and 0 reapplies
			// none.
			c.normalImpulse *= relaxation;
			c.tangentImpulse *= relaxation;
			// The impulse vector is normal × n plus tangent × t, with t = (ny, -nx).
			apply(c, c.normalImpulse * nx + c.tangentImpulse * ny, c.normalImpulse * ny - c.tangentImpulse * nx, false);
		}
	}
	
	private float effectiveMass(Contact c, float dx, float dy) {
		float rn1 = c.r1x * dy - c.r1y * dx;
		float rn2 = c.r2x * dy - c.r2y * dx;
		return bodyA.invMass + bodyB.invMass + bodyA.invInertia * rn1 * rn1 + bodyB.invInertia * rn2 * rn2;
	}
	
	public final void applyImpulse() {
		for (int i = 0; i < pointCount; i++) {
			Contact c = points[i];
			float nx = c.normal.x;
			float ny = c.normal.y;
			
			// Normal: only pushes, never pulls, so the accumulated impulse stays at 0 or above.
			float vn = relativeVelocity(c, nx, ny, false);
			float old = c.normalImpulse;
			// Clamping the accumulated total, not this step's change, lets an earlier overshoot be
			// taken back while the total stays at 0 or more.
			c.normalImpulse = Math.max(old - c.massNormal * vn, 0);
			apply(c, (c.normalImpulse - old) * nx, (c.normalImpulse - old) * ny, false);
			
			// Bias: separates overlapping shapes through the bias velocities.
			float vb = relativeVelocity(c, nx, ny, true);
			old = c.biasImpulse;
			// This push lasts until the bias velocity along the normal reaches c.bias.
			c.biasImpulse = Math.max(old + c.massNormal * (c.bias - vb), 0);
			apply(c, (c.biasImpulse - old) * nx, (c.biasImpulse - old) * ny, true);
			
			// Friction along the tangent (ny, -nx), bounded by the normal impulse.
			float vt = relativeVelocity(c, ny, -nx, false);
			// This uses the normal impulse just solved above, so the normal step must run before
			// friction.
			float limit = FRICTION * c.normalImpulse;
			old = c.tangentImpulse;
			c.tangentImpulse = Math.max(-limit, Math.min(old - c.massTangent * vt, limit));
			apply(c, (c.tangentImpulse - old) * ny, -(c.tangentImpulse - old) * nx, false);
		}
	}
	
	/**
	 * Velocity of bodyB's point relative to bodyA's along (dx, dy).
	 */
	private float relativeVelocity(Contact c, float dx, float dy, boolean bias) {
		Vec2 va = bias ? bodyA.biasVelocity : bodyA.velocity;
		Vec2 vb = bias ? bodyB.biasVelocity : bodyB.velocity;
		float wa = bias ? bodyA.biasAngularVelocity : bodyA.angularVelocity;
		float wb = bias ? bodyB.biasAngularVelocity : bodyB.angularVelocity;
		// The velocity of a point is v + ω × r, which is (vx - ω ry, vy + ω rx).
		float x = vb.x - wb * c.r2y - va.x + wa * c.r1y;
		float y = vb.y + wb * c.r2x - va.y - wa * c.r1x;
		return x * dx + y * dy;
	}
	
	private void apply(Contact c, float px, float py, boolean bias) {
		// The two bodies get equal and opposite impulses; the normal points from A to B, so a
		// positive impulse pushes them apart.
		bodyA.applyImpulse(-px, -py, c.r1x, c.r1y, bias);
		bodyB.applyImpulse(px, py, c.r2x, c.r2y, bias);
	}
	
	public final boolean involves(Body body) {
		return bodyA == body || bodyB == body;
	}
	
	/**
	 * Equal when both hold the same two bodies, in either order.
	 */
	public boolean equals(Object other) {
		if (!(other instanceof ContactConstraint)) {
			return false;
		}
		ContactConstraint c = (ContactConstraint) other;
		return (c.bodyA == bodyA && c.bodyB == bodyB) || (c.bodyA == bodyB && c.bodyB == bodyA);
	}
	
	public int hashCode() {
		// XOR is symmetric, so pairs in either order hash alike, as equals needs.
		return bodyA.hashCode() ^ bodyB.hashCode();
	}
}
