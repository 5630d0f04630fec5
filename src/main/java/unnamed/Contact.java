package unnamed;

/**
 * One contact point: pointA is its position, pointB its normal (from the first body of the pair
 * towards the second), depth is negative while the shapes overlap. The setters copy, since callers
 * release their vectors right after. The remaining fields are the solver's state for this point.
 */
public class Contact {
	public Vec2 pointA = new Vec2();
	public Vec2 pointB = new Vec2();
	public float depth;
	public ContactId id = new ContactId();
	
	public float normalImpulse;
	public float tangentImpulse;
	public float biasImpulse;
	float massNormal;
	float massTangent;
	float bias;
	float r1x;
	float r1y;
	float r2x;
	float r2y;
	
	public final void setPosition(Vec2 position) {
		pointA.x = position.x;
		pointA.y = position.y;
	}
	
	public final void setNormal(Vec2 normal) {
		pointB.x = normal.x;
		pointB.y = normal.y;
	}
}
