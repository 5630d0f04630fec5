package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import main.GameMidlet;

/**
 * Shows the game canvas full screen and runs the game loop: while GameState.running holds, each
 * pass updates the game and repaints it. displayable is what the screen shows now, the canvas or
 * the upload form.
 */
public final class GameScreen implements Runnable {
	private static final int FRAME_MILLIS = 16;
	
	public Displayable displayable;
	public int leftSoftKey;
	public int rightSoftKey;
	private GameState game;
	
	public GameScreen(GameMidlet midlet, GameState game, int leftSoftKey, int rightSoftKey) {
		this.game = game;
		this.leftSoftKey = leftSoftKey;
		this.rightSoftKey = rightSoftKey;
		// The display is stored before it is used below and by the menu.
		GameMidlet.display = Display.getDisplay(midlet);
		game.screen = this;
		displayable = game;
		game.setFullScreenMode(true);
		GameMidlet.display.setCurrent(game);
		// This must be set before the thread starts, or run ends at once.
		GameState.running = true;
		new Thread(this).start();
	}
	
	public void run() {
		while (GameState.running) {
			long start = System.currentTimeMillis();
			game.update();
			game.repaint();
			// Each pass takes about 16 ms; the sleep is at least 1 ms even after a slow frame.
			long rest = FRAME_MILLIS - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(Math.max(rest, 1));
			} catch (InterruptedException e) {
				// An interrupt ends the loop for good.
				return;
			}
		}
	}
}
