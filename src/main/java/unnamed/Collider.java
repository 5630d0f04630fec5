package unnamed;

import java.util.Vector;

/**
 * Contact builder for two convex polygons whose vertices are in Polygon.isConvex's winding. The
 * crossings of their edges outline the overlap; the vertices of each polygon inside the other are
 * the contact points, at the depth of their distance from the line through two crossings.
 */
public abstract class Collider implements CollisionHandler {
	// Ids of the second polygon's vertices start here, apart from the first polygon's.
	private static final int SECOND = 100;
	
	/**
	 * Cell [i][j] holds the crossing of edge i of a with edge j of b, or null. Its position is the
	 * crossing point and active is true where edge i enters b.
	 */
	public final Cell[][] computeOutline(Vec2[] a, Vec2[] b, int[][] pairs) {
		Cell[][] outline = new Cell[a.length][b.length];
		for (int k = 0; k < pairs.length; k++) {
			int i = pairs[k][0];
			int j = pairs[k][1];
			Vec2 a1 = a[i];
			Vec2 a2 = a[(i + 1) % a.length];
			Vec2 b1 = b[j];
			Vec2 b2 = b[(j + 1) % b.length];
			float dx = a2.x - a1.x;
			float dy = a2.y - a1.y;
			float ex = b2.x - b1.x;
			float ey = b2.y - b1.y;
			float denominator = dx * ey - dy * ex;
			// Parallel or zero-length edges have no single crossing.
			if (denominator == 0) {
				continue;
			}
			// t runs along edge i and u along edge j, each from 0 at its start to 1 at its end.
			float t = ((b1.x - a1.x) * ey - (b1.y - a1.y) * ex) / denominator;
			float u = ((b1.x - a1.x) * dy - (b1.y - a1.y) * dx) / denominator;
			// The range is half-open, so a crossing at a shared vertex is counted on one edge
			// only, not on both.
			if (t < 0 || t >= 1 || u < 0 || u >= 1) {
				continue;
			}
			Vec2 crossing = new Vec2(a1.x + t * dx, a1.y + t * dy);
			// The sign test is the same as denominator < 0.
			outline[i][j] = new Cell(i, j, crossing, ex * dy - ey * dx > 0);
		}
		return outline;
	}
	
	/**
	 * Writes at most two points, the deepest, with normals from a towards b, and returns how many.
	 */
	public final int generateContacts(Contact[] contacts, Vec2[] a, Vec2[] b, Cell[][] outline) {
		// The chord of the overlap: the entering and the leaving crossing farthest apart.
		Vector cells = new Vector();
		for (int i = 0; i < outline.length; i++) {
			for (int j = 0; j < outline[i].length; j++) {
				if (outline[i][j] != null) {
					cells.addElement(outline[i][j]);
				}
			}
		}
		Cell enter = null;
		Cell leave = null;
		// Starting below 0 lets two coincident crossings (distance 0) still form a pair.
		float farthest = -1;
		for (int i = 0; i < cells.size(); i++) {
			for (int k = 0; k < cells.size(); k++) {
				Cell first = (Cell) cells.elementAt(i);
				Cell second = (Cell) cells.elementAt(k);
				float dx = second.position.x - first.position.x;
				float dy = second.position.y - first.position.y;
				// Only an entering crossing paired with a leaving one counts; both orders of every
				// pair are tried.
				if (first.active && !second.active && dx * dx + dy * dy > farthest) {
					farthest = dx * dx + dy * dy;
					enter = first;
					leave = second;
				}
			}
		}
		// Without such a pair (no crossings, or only one kind), no contacts are made.
		if (enter == null) {
			return 0;
		}
		Vec2 line = new Vec2(leave.position);
		line.sub(enter.position);
		line.normalize();
		// Coincident crossings leave a chord with no direction, so no normal can be taken.
		if (line.lengthSquared() == 0) {
			return 0;
		}
		Vec2 normal = new Vec2(-line.y, line.x);
		Vec2 between = center(b);
		between.sub(center(a));
		// The normal is turned to point from a's vertex average towards b's.
		if (between.dot(normal) < 0) {
			normal.scale(-1);
		}
		
		int count = 0;
		for (int k = 0; k < a.length + b.length; k++) {
			Vec2 v = (k < a.length) ? a[k] : b[k - a.length];
			if (!contains((k < a.length) ? b : a, v)) {
				continue;
			}
			// The line is unit length, so this is minus the distance to the chord: a vertex 3
			// units away gets depth -3.
			float depth = -Math.abs(line.x * (v.y - enter.position.y) - line.y * (v.x - enter.position.x));
			// Two points at most: a deeper vertex replaces the shallower one kept.
			int slot = count;
			if (count == 2) {
				// The slot is the shallower of the two, the depth nearer 0; a new vertex replaces
				// it only when deeper.
				slot = (contacts[0].depth > contacts[1].depth) ? 0 : 1;
				if (depth >= contacts[slot].depth) {
					continue;
				}
			} else {
				count++;
			}
			contacts[slot].setPosition(v);
			contacts[slot].setNormal(normal);
			contacts[slot].depth = depth;
			contacts[slot].id = new ContactId((k < a.length) ? k : SECOND + k - a.length);
		}
		return count;
	}
	
	/**
	 * The plain average of the vertices, used only to orient the normal.
	 */
	private static Vec2 center(Vec2[] vertices) {
		Vec2 sum = new Vec2();
		for (int i = 0; i < vertices.length; i++) {
			sum.add(vertices[i]);
		}
		sum.scale(1.0f / vertices.length);
		return sum;
	}
	
	/**
	 * Inside or on the outline: on the inner side of every edge or on it.
	 */
	private static boolean contains(Vec2[] polygon, Vec2 v) {
		for (int i = 0; i < polygon.length; i++) {
			Vec2 p = polygon[i];
			Vec2 q = polygon[(i + 1) % polygon.length];
			// A point exactly on an edge gives 0 and still counts as inside.
			if ((q.x - p.x) * (v.y - p.y) - (q.y - p.y) * (v.x - p.x) < 0) {
				return false;
			}
		}
		return true;
	}
}
