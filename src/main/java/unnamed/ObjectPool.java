package unnamed;

/**
 * Pool of vectors and contact constraints. It hands out only what was released to it and returns
 * null when it has nothing, so every caller falls back to a new object. A released object is kept
 * once, however often it is released.
 */
public final class ObjectPool {
	private static final int LIMIT = 64;
	
	private static Vec2[] vectors = new Vec2[LIMIT];
	private static int vectorCount;
	private static ContactConstraint[] contacts = new ContactConstraint[LIMIT];
	private static int contactCount;
	
	/**
	 * Set by beginRemoval: contacts that ContactList.remove takes out go back to the pool until the
	 * next obtainContact.
	 */
	public static boolean removing;
	
	private ObjectPool() {
	}
	
	public static final Vec2 obtain(float x, float y) {
		if (vectorCount == 0) {
			return null;
		}
		Vec2 v = vectors[--vectorCount];
		// Clearing the slot keeps the pool from holding a vector it has handed out.
		vectors[vectorCount] = null;
		v.x = x;
		v.y = y;
		return v;
	}
	
	/**
	 * A copy of v, or a zero vector when v is null.
	 */
	public static final Vec2 obtain(Vec2 v) {
		// Returns null on an empty pool whether or not v is null.
		return (v == null) ? obtain(0, 0) : obtain(v.x, v.y);
	}
	
	public static final void release(Vec2 v) {
		vectorCount = keep(vectors, vectorCount, v);
	}
	
	/**
	 * Puts item on top of pool unless it is null, already there, or the pool is full; returns the
	 * new count.
	 */
	private static int keep(Object[] pool, int count, Object item) {
		// A full pool keeps nothing more, so beyond 64 released objects the extra ones are not
		// reused.
		if (item == null || count == LIMIT) {
			return count;
		}
		// The identity scan keeps one entry per object, so two callers never obtain the same
		// instance.
		for (int i = 0; i < count; i++) {
			if (pool[i] == item) {
				return count;
			}
		}
		pool[count] = item;
		return count + 1;
	}
	
	/**
	 * A released constraint set up afresh for the pair a, b, or null.
	 */
	public static final ContactConstraint obtainContact(Body a, Body b) {
		// Any call ends the removal phase, even one that finds the pool empty.
		removing = false;
		if (contactCount == 0) {
			return null;
		}
		ContactConstraint contact = contacts[--contactCount];
		contacts[contactCount] = null;
		// reset prepares the reused constraint for the new pair before it is handed out.
		contact.reset(a, b);
		return contact;
	}
	
	public static final void releaseContact(ContactConstraint contact) {
		contactCount = keep(contacts, contactCount, contact);
	}
	
	public static final void beginRemoval() {
		removing = true;
	}
}
