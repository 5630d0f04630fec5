package unnamed;

import java.util.Vector;

/**
 * List of contact constraints. contains, indexOf and remove go by ContactConstraint.equals, so a
 * fresh constraint for the same body pair finds the listed one.
 */
public class ContactList {
	private Vector contacts = new Vector();
	
	public final int size() {
		return contacts.size();
	}
	
	public final ContactConstraint get(int i) {
		return (ContactConstraint) contacts.elementAt(i);
	}
	
	public final void add(ContactConstraint contact) {
		contacts.addElement(contact);
	}
	
	/**
	 * Removes the listed constraint equal to contact. During a removal pass (ObjectPool.beginRemoval)
	 * the removed instance goes back to the pool.
	 */
	public final void remove(ContactConstraint contact) {
		// indexOf goes by ContactConstraint.equals, so the same pair matches in either body order.
		int i = contacts.indexOf(contact);
		if (i < 0) {
			return;
		}
		// The listed instance is the one released, since the argument may be a different object
		// for the same pair.
		ContactConstraint removed = get(i);
		contacts.removeElementAt(i);
		// Outside a removal pass, the removed constraint is only dropped from the list.
		if (ObjectPool.removing) {
			ObjectPool.releaseContact(removed);
		}
	}
	
	public final boolean contains(ContactConstraint contact) {
		return contacts.contains(contact);
	}
	
	public final int indexOf(ContactConstraint contact) {
		return contacts.indexOf(contact);
	}
	
	public final void clear() {
		contacts.removeAllElements();
	}
}
