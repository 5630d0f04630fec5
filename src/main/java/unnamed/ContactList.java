package unnamed;

import java.util.Vector;

/**
 * List of contact constraints. contains, indexOf and remove go by Contact2.equals, so a fresh
 * constraint for the same body pair finds the listed one.
 */
public class ContactList {
	private Vector contacts = new Vector();
	
	public final int size() {
		return contacts.size();
	}
	
	public final Contact2 get(int i) {
		return (Contact2) contacts.elementAt(i);
	}
	
	public final void add(Contact2 contact) {
		contacts.addElement(contact);
	}
	
	/**
	 * Removes the listed constraint equal to contact. During a removal pass (ObjectPool.beginRemoval)
	 * the removed instance goes back to the pool.
	 */
	public final void remove(Contact2 contact) {
		int i = contacts.indexOf(contact);
		if (i < 0) {
			return;
		}
		Contact2 removed = get(i);
		contacts.removeElementAt(i);
		if (ObjectPool.removing) {
			ObjectPool.releaseContact(removed);
		}
	}
	
	public final boolean contains(Contact2 contact) {
		return contacts.contains(contact);
	}
	
	public final int indexOf(Contact2 contact) {
		return contacts.indexOf(contact);
	}
	
	public final void clear() {
		contacts.removeAllElements();
	}
}
