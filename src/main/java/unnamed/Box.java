package unnamed;

/**
 * Rectangle centred on its body, corners listed in the winding that Polygon.isConvex accepts:
 * top left, top right, bottom right, bottom left in screen coordinates.
 */
public class Box extends Polygon {
	public float width;
	public float height;
	
	public Box(float width, float height) {
		// The order matters: Collider counts a point as inside when it lies to the left of every
		// edge.
		super(new Vec2[] {
			new Vec2(-width / 2, -height / 2),
			new Vec2(width / 2, -height / 2),
			new Vec2(width / 2, height / 2),
			new Vec2(-width / 2, height / 2),
		});
		// Body's constructor reads these for the inertia; the vertices were already built from the
		// arguments.
		this.width = width;
		this.height = height;
	}
}
