/*
 * Collision handler that fills no contacts and always returns zero.
 */
package unnamed;

public final class NoCollider implements CollisionHandler {
	public final int collide(Contact[] contacts, Body a, Body b) {
		return 0;
	}
}
