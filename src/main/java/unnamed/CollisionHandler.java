/*
 * Pairwise collision callback; the shown implementations return how many contacts they filled.
 */
package unnamed;

public interface CollisionHandler {
	public int collide(Contact[] contacts, Body a, Body b);
}
