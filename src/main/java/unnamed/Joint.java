/*
 * Keeps the two bodies a joint links, set by the constructor and only read through final getters.
 */
package unnamed;

/**
 * Constraint between two bodies.
 */
public class Joint {
	private Body bodyA;
	private Body bodyB;
	
	public Joint(Body bodyA, Body bodyB) {
		this.bodyA = bodyA;
		this.bodyB = bodyB;
	}
	
	public final Body getBodyA() {
		return bodyA;
	}
	
	public final Body getBodyB() {
		return bodyB;
	}
}
