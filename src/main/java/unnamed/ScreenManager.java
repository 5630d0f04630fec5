package unnamed;

/**
 * The page that slides over the game canvas: state is the page (7 is the menu), active while it
 * is shown, mode its selected item. A transition puts the page at x = from and moves it towards
 * target on each frame, rightwards for direction 0 and leftwards otherwise.
 */
public final class ScreenManager {
	public static int state;
	public static boolean active;
	public static int mode;
	public static int target;
	public static int x;
	public static int y;
	public static byte direction;
	
	private static final int SPEED = 40;
	
	private ScreenManager() {
	}
	
	/**
	 * If from lies past target in the direction of travel, the first update jumps straight to
	 * target.
	 */
	public static final void transition(int target, int from, int y, byte direction) {
		ScreenManager.target = target;
		ScreenManager.x = from;
		ScreenManager.y = y;
		ScreenManager.direction = direction;
	}
	
	/**
	 * One frame of the slide.
	 */
	public static final void update() {
		if (direction == 0) {
			// Clamps at target, so there is no overshoot: from -176 the steps are -136, -96, -56,
			// -16, then 0.
			x = Math.min(x + SPEED, target);
		} else {
			// Mirror of the case above: approaches target from the right and stops on it.
			x = Math.max(x - SPEED, target);
		}
	}
}
