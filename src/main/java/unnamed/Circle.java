package unnamed;

/**
 * Circle centred on its body.
 */
public class Circle extends Shape {
	public float radius;
	
	public Circle(float radius) {
		this.radius = radius;
		// The extent is the diameter square around the centre.
		this.extent = new Extent(2 * radius, 2 * radius);
	}
}
