package unnamed;

/**
 * Record of the first contact of a body pair: when it happened, the bodies, point, normal and
 * depth. The vectors are copied.
 */
public class ImpulseEvent {
	public float time;
	public Body bodyA;
	public Body bodyB;
	public Vec2 point;
	public Vec2 normal;
	public float depth;
	
	public ImpulseEvent(float time, Body bodyA, Body bodyB, Vec2 point, Vec2 normal, float depth) {
		this.time = time;
		this.bodyA = bodyA;
		this.bodyB = bodyB;
		// The copies keep the recorded point and normal fixed when the caller's vectors change
		// later.
		this.point = new Vec2(point);
		this.normal = new Vec2(normal);
		this.depth = depth;
	}
}
