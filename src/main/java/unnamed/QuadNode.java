/*
 * Axis-aligned quadtree node that keeps its bodies in the inherited container. QuadTree builds a
 * root, grows it with expandBounds and adds every body, then calls subdivide on overfull nodes.
 * subdivide splits the box into four equal quadrants and adds each body to every quadrant its box
 * overlaps. The parent's own list is left as it was.
 */
package unnamed;

public final class QuadNode extends BodyContainer {
	/**
	 * Bounds are held as min and max corners; the constructor converts x, y, width and height into
	 * them.
	 */
	public float minX;
	public float minY;
	public float maxX;
	public float maxY;
	
	private final QuadTree tree;
	
	public QuadNode(QuadTree tree, float x, float y, float width, float height) {
		this.tree = tree;
		minX = x;
		minY = y;
		maxX = minX + width;
		maxY = minY + height;
	}
	
	public final void addBody(Body body) {
		add(body);
	}

	public final QuadNode[] subdivide() {
		QuadNode[] children = new QuadNode[4];
		float subdWidth = (maxX - minX) / 2;
		float subdHeight = (maxY - minY) / 2;
		
		// Child 0 is the (minX, minY) quadrant, 1 is offset by half the height, 2 by half the
		// width, and 3 by both.
		children[0] = new QuadNode(tree, minX, minY, subdWidth, subdHeight);
		children[1] = new QuadNode(tree, minX, minY + subdHeight, subdWidth, subdHeight);
		children[2] = new QuadNode(tree, minX + subdWidth, minY, subdWidth, subdHeight);
		children[3] = new QuadNode(tree, minX + subdWidth, minY + subdHeight, subdWidth, subdHeight);
		
		for (int i = 0; i < size(); i++) {
			Body body = get(i);
			
			// There is no break, so a body straddling a split line is added to each child it
			// overlaps and can appear in up to four children.
			for (int j = 0; j < 4; j++) {
				if (children[j].overlapsBox(body.shape.getExtent(), body.position.x, body.position.y)) {
					children[j].add(body);
				}
			}
		}
		
		return children;
	}
	
	public final void expandBounds(Extent extent, float x, float y) {
		// Here extent width and height are half sizes around x, y. A body at (5,5) with extent 2
		// by 3 stretches the node to cover at least 3..7 by 2..8. Bounds only ever grow.
		float xMin = x - extent.width;
		float xMax = x + extent.width;
		float yMin = y - extent.height;
		float yMax = y + extent.height;
		
		minX = Math.min(xMin, minX);
		minY = Math.min(yMin, minY);
		maxX = Math.max(xMax, maxX);
		maxY = Math.max(yMax, maxY);
	}
	
	private boolean overlapsBox(Extent extent, float x, float y) {
		float ourWidth = (maxX - minX) / 2;
		float ourHeight = (maxY - minY) / 2;
		float ourCenterX = minX + ourWidth;
		float ourCenterY = minY + ourHeight;
		
		// Here the extent is the full size, halved around x, y. The test uses strict >, so boxes
		// that only touch don't overlap. A node spanning 0..10 (center 5, half 5) and a body at x
		// 12 with width 4 (half 2) are 7 apart, which is not below 7.
		float otherXMin = x - extent.width / 2;
		float otherXMax = x + extent.width / 2;
		float otherYMin = y - extent.height / 2;
		float otherYMax = y + extent.height / 2;
		float otherWidth = (otherXMax - otherXMin) / 2;
		float otherHeight = (otherYMax - otherYMin) / 2;
		float otherCenterX = x;
		float otherCenterY = y;
		
		float distX = Math.abs(ourCenterX - otherCenterX);
		float distY = Math.abs(ourCenterY - otherCenterY);
		
		if (ourWidth + otherWidth > distX && ourHeight + otherHeight > distY) {
			return true;
		}
		
		return false;
	}
	
	public final String toString() {
		return new StringBuffer()
		.append("[Space ")
		.append(this.minX)
		.append(",")
		.append(this.minY)
		.append(" ")
		.append(this.maxX)
		.append(",")
		.append(this.maxY)
		.append(" ")
		.append(size())
		.append(" bodies]").toString();
	}
}
