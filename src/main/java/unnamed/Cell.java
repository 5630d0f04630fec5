/*
 * Stores a cell's column, row and active flag, and copies the given position's x and y into its
 * own new Vec2.
 */
package unnamed;

public class Cell {
	public int column;
	public int row;
	public Vec2 position;
	public boolean active;
	
	public Cell(int column, int row, Vec2 p, boolean active) {
		position = new Vec2();
		this.column = column;
		this.row = row;
		position.x = p.x;
		position.y = p.y;
		this.active = active;
	}
}
