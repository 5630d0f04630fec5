package unnamed;

import java.util.Vector;

/**
 * Broad phase for two polygons: each edge is reduced to its span along one direction, and the
 * pairs of edges, one of each polygon, whose spans overlap are the candidates that may cross.
 */
public class LinearSolver {
	private Vec2 direction;
	private float[][] spansA;
	private float[][] spansB;
	
	public LinearSolver(Vec2 direction) {
		// The direction is copied, so later changes to the caller's vector do not move the spans.
		this.direction = new Vec2(direction);
	}
	
	/**
	 * Edge i runs from vertex i to vertex i + 1, the last one back to vertex 0.
	 */
	public final void addVertices(boolean first, Vec2[] vertices) {
		float[][] spans = new float[vertices.length][2];
		for (int i = 0; i < vertices.length; i++) {
			float p = vertices[i].dot(direction);
			// The modulo closes the polygon: with 4 vertices, edge 3 runs from vertex 3 back to
			// vertex 0.
			float q = vertices[(i + 1) % vertices.length].dot(direction);
			spans[i][0] = Math.min(p, q);
			spans[i][1] = Math.max(p, q);
		}
		if (first) {
			spansA = spans;
		} else {
			spansB = spans;
		}
	}
	
	/**
	 * Candidate pairs as {edge of the first polygon, edge of the second}.
	 */
	public final int[][] solve() {
		Vector pairs = new Vector();
		// Needs addVertices for both polygons first, or spansA or spansB is null here.
		for (int i = 0; i < spansA.length; i++) {
			for (int j = 0; j < spansB.length; j++) {
				// The intervals are closed, so spans that only touch, such as [0,2] and [2,5],
				// still pair.
				if (spansA[i][0] <= spansB[j][1] && spansB[j][0] <= spansA[i][1]) {
					pairs.addElement(new int[] {i, j});
				}
			}
		}
		int[][] result = new int[pairs.size()][];
		pairs.copyInto(result);
		return result;
	}
}
