package unnamed;

/**
 * Rigid body: a shape placed at position and rotation, with its velocities and mass. An inverse
 * mass of 0 marks a static body. A body that is not active is frozen: collide skips it.
 */
public class Body {
	public Shape shape;
	public Vec2 position = new Vec2();
	public float rotation;
	public Vec2 velocity = new Vec2();
	public Vec2 biasVelocity = new Vec2();
	public float angularVelocity;
	public float biasAngularVelocity;
	public Vec2 force = new Vec2();
	public float torque;
	public float invMass;
	public float invInertia;
	public float linearDamping;
	public float angularDamping;
	public int groupMask;
	public BodyContainer excludedBodies = new BodyContainer();
	public boolean collisionDisabled;
	public boolean active = true;
	public boolean touchSource;
	public boolean touched;
	public boolean gravity = true;
	
	private Vec2 velocityLimit = new Vec2(Float.MAX_VALUE, Float.MAX_VALUE);
	// Bodies this one has been in contact with since it was last placed.
	private BodyContainer touching = new BodyContainer();
	private boolean resolved;
	private Vec2 cachedImpulse = new Vec2();
	private float cachedAngularImpulse;
	
	/**
	 * A mass of 0 or less gives a static body; otherwise the inertia follows from the shape.
	 */
	public Body(Shape shape, float mass) {
		this.shape = shape;
		// invMass and invInertia keep their default 0, so impulses and cached impulses never move
		// this body.
		if (mass <= 0) {
			return;
		}
		float inertia;
		if (shape instanceof Box) {
			Box box = (Box) shape;
			// A box turns about its centre with inertia m(w² + h²)/12: mass 1 on a 6 by 8 box
			// gives (36 + 64)/12, about 8.33.
			inertia = mass * (box.width * box.width + box.height * box.height) / 12;
		} else if (shape instanceof Edge) {
			Edge edge = (Edge) shape;
			// An edge is taken as a thin rod of its length, mL²/12, with L² the squared direction.
			inertia = mass * (edge.directionX() * edge.directionX() + edge.directionY() * edge.directionY()) / 12;
		} else {
			// Every other shape is taken as a solid disc, mr²/2.
			inertia = mass * shape.getRadius() * shape.getRadius() / 2;
		}
		invMass = 1 / mass;
		// A shape of zero size gives zero inertia; invInertia then stays 0, so the body never
		// turns instead of dividing by zero.
		invInertia = (inertia > 0) ? 1 / inertia : 0;
	}
	
	public final boolean isFrozen() {
		return !active;
	}
	
	public final boolean usesGravity() {
		return gravity;
	}
	
	public final void addVelocity(Vec2 v) {
		velocity.add(v);
	}
	
	public final void addAngularVelocity(float w) {
		angularVelocity += w;
	}
	
	public final void translate(Vec2 v, float dt) {
		position.x += v.x * dt;
		position.y += v.y * dt;
	}
	
	public final void rotate(float angle) {
		rotation += angle;
	}
	
	public final void setPosition(float x, float y) {
		position.x = x;
		position.y = y;
	}
	
	public final void place(float x, float y, float rot) {
		setPosition(x, y);
		rotation = rot;
		// Placing a body starts its contact record afresh.
		touching.clear();
	}
	
	public final void setForce(float x, float y) {
		force.x = x;
		force.y = y;
	}
	
	/**
	 * Caps each velocity component at the end of every step: (100, 1000) keeps vx in -100..100.
	 */
	public final void setVelocityLimit(Vec2 limit) {
		velocityLimit.x = limit.x;
		velocityLimit.y = limit.y;
	}
	
	public final void touch(Body other) {
		// Each other body is recorded once, however many steps the two touch.
		if (!touching.contains(other)) {
			touching.add(other);
		}
	}
	
	/**
	 * End of a step: the velocity is capped and the bias velocities, which only correct overlap,
	 * are cleared.
	 */
	public final void integrateVelocity() {
		velocity.x = Math.max(-velocityLimit.x, Math.min(velocity.x, velocityLimit.x));
		velocity.y = Math.max(-velocityLimit.y, Math.min(velocity.y, velocityLimit.y));
		biasVelocity.x = 0;
		biasVelocity.y = 0;
		biasAngularVelocity = 0;
	}
	
	public final void resetImpulses() {
		cachedImpulse.x = 0;
		cachedImpulse.y = 0;
		cachedAngularImpulse = 0;
	}
	
	public final void setResolved(boolean resolved) {
		this.resolved = resolved;
	}
	
	public final boolean isWarmStarted() {
		return resolved;
	}
	
	/**
	 * Applies the impulses cached by applyImpulse and clears them.
	 */
	public final void applyCachedImpulses() {
		velocity.x += cachedImpulse.x * invMass;
		velocity.y += cachedImpulse.y * invMass;
		angularVelocity += cachedAngularImpulse * invInertia;
		// Cleared here, so a cached impulse is applied only once.
		resetImpulses();
	}
	
	/**
	 * Impulse (px, py) at offset (rx, ry) from the position; bias impulses change only the bias
	 * velocities. Normal impulses are also cached for a warm start.
	 */
	final void applyImpulse(float px, float py, float rx, float ry, boolean bias) {
		// The 2D cross product r × p, the turning effect of the impulse about the position.
		float angular = rx * py - ry * px;
		if (bias) {
			biasVelocity.x += px * invMass;
			biasVelocity.y += py * invMass;
			biasAngularVelocity += angular * invInertia;
			return;
		}
		velocity.x += px * invMass;
		velocity.y += py * invMass;
		angularVelocity += angular * invInertia;
		// Only normal impulses are cached; bias impulses never carry over.
		cachedImpulse.x += px;
		cachedImpulse.y += py;
		cachedAngularImpulse += angular;
	}
}
