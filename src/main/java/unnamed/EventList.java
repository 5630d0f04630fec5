package unnamed;

/**
 * Plain growable list of objects; size is the number of entries.
 */
public class EventList {
	public int size;
	private Object[] items = new Object[8];
	
	public final Object get(int i) {
		return items[i];
	}
	
	public final void add(Object item) {
		if (size == items.length) {
			// The capacity doubles: 8, 16, 32.
			Object[] grown = new Object[size * 2];
			System.arraycopy(items, 0, grown, 0, size);
			items = grown;
		}
		items[size++] = item;
	}
	
	public final void clear() {
		for (int i = 0; i < size; i++) {
			// Slots are nulled so the list keeps no references to removed items.
			items[i] = null;
		}
		size = 0;
	}
}
