/*
 * Broad phase that rebuilds a quadtree from the container on every visitLeaves call and passes
 * each leaf node to PhysicsWorld.collide. The root starts as a zero box at the origin, so its
 * bounds always include (0,0), and it grows to cover all bodies. collectLeaves then splits nodes
 * holding more than maxLoad bodies. A body in several leaves reaches collide once per leaf.
 */
package unnamed;

public final class QuadTree {
	private EventList results = new EventList();
	private int maxDepth;
	private int maxLoad;
	
	public QuadTree(int maxLoad, int maxDepth) {
		this.maxLoad = maxLoad;
		this.maxDepth = maxDepth;
	}
	
	public final void visitLeaves(PhysicsWorld world, BodyContainer container, float timeStep) {
		this.results.clear();
		
		QuadNode root = new QuadNode(this, 0, 0, 0, 0);
		
		for (int i = 0; i < container.size(); i++) {
			Body body = container.get(i);
			
			root.expandBounds(body.shape.getExtent(), body.position.x, body.position.y);
			root.addBody(body);
		}
		
		collectLeaves(root, 0, this.maxLoad, this.results);
		
		for (int i = 0; i < this.results.size; i++) {
			world.collide((QuadNode) this.results.get(i), timeStep);
		}
	}
	
	private final boolean collectLeaves(QuadNode node, int depth, int maxLoad, EventList collect) {
		if (node.size() <= maxLoad) {
			collect.add(node);
			return true;
		}
		
		// The depth check uses >, so splitting continues at depth maxDepth itself. With maxDepth
		// 1, overfull nodes at depths 0 and 1 split, and leaves can sit at depth 2.
		if (depth > this.maxDepth) {
			collect.add(node);
			return true;
		}
		
		QuadNode[] children = node.subdivide();
		for (int i = 0; i < 4; i++) {
			collectLeaves(children[i], depth + 1, maxLoad, collect);
		}
		
		return false;
	}
}
