package unnamed;

/**
 * Which feature made a contact point, so that a refreshed point keeps its accumulated impulse.
 */
public class ContactId {
	public int feature;
	
	public ContactId() {
		// -1 is never assigned by Collider, whose ids are 0 or above.
		this(-1);
	}
	
	public ContactId(int feature) {
		this.feature = feature;
	}
	
	public boolean equals(Object other) {
		return other instanceof ContactId && ((ContactId) other).feature == feature;
	}
	
	public int hashCode() {
		return feature;
	}
}
