package unnamed;

/**
 * One contact point: its position, its normal (from the first body of the pair towards the
 * second), and a depth that is negative while the shapes overlap. The setters copy, since callers
 * release their vectors right after. The remaining fields are the solver's state for this point.
 */
public class Contact {
	public Vec2 position = new Vec2();
	public Vec2 normal = new Vec2();
	public float depth;
	public ContactId id = new ContactId();
	
	/**
	 * normalImpulse and tangentImpulse accumulate over steps and setPoints carries them over;
	 * biasImpulse restarts in every preStep.
	 */
	public float normalImpulse;
	public float tangentImpulse;
	public float biasImpulse;
	/**
	 * Filled by preStep; r1 and r2 are offsets of the point from bodyA's and bodyB's positions.
	 */
	float massNormal;
	float massTangent;
	float bias;
	float r1x;
	float r1y;
	float r2x;
	float r2y;
	
	public final void setPosition(Vec2 position) {
		this.position.x = position.x;
		this.position.y = position.y;
	}
	
	public final void setNormal(Vec2 normal) {
		this.normal.x = normal.x;
		this.normal.y = normal.y;
	}
}
