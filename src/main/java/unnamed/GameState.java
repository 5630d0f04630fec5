package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import main.GameMidlet;

/**
 * The game canvas. GameState(GameMidlet, int) is the opening, which only hands over to the MIDlet;
 * GameState(byte) loads that level and plays it: the piece carried across the top drops on FIRE,
 * and the touch rule fails the level when it touches a second body or a touched body touches
 * another. The left soft key opens the menu, with the online levels, more games and quit.
 */
public class GameState extends Canvas {
	public static boolean running;
	public static boolean quitting;
	public static int mode;
	public static int heroIndex = -1;
	public static float heroOffsetX;
	public static int baseBodyCount;
	public static int extraBodyCount;
	public static boolean sliding;
	public static boolean touchRuleActive;
	public static int touchCount;
	public static EventList touchedBodies = new EventList();
	public static Mark[] touchMarks = new Mark[5];
	public static boolean failed;
	
	public static int networkState;
	public static boolean retryPending;
	public static int retryStep;
	public static int entryCount;
	public static String[] entryNames;
	public static String[] entryDetails;
	public static int[] entryIds;
	public static String levelName;
	public static byte[] levelData;
	
	public static int brightness;
	public static int bonusPoints;
	
	private static final String SERVER = "http://game.example/physics/out/interface.action?method=";
	/**
	 * The index of each entry matches ScreenManager.mode and the item number in takeItem.
	 */
	private static final String[] MENU = {"关卡列表", "下载关卡", "上传关卡", "评价关卡", "更多游戏", "退出游戏"};
	private static final int MENU_LINE = 18;
	
	public GameScreen screen;
	private GameMidlet midlet;
	private int state;
	private GameWorld world;
	private RecordStorage settings;
	private RecordStorage slots;
	private UploadForm uploadForm;
	private int selectedEntry;
	private boolean downloading;
	private String message;
	
	static {
		for (int i = 0; i < touchMarks.length; i++) {
			touchMarks[i] = new Mark();
		}
	}
	
	/**
	 * A touch mark: where a touched body was when it was first touched.
	 */
	public static final class Mark {
		public boolean active;
		public int x;
		public int y;
	}
	
	public GameState(GameMidlet midlet, int state) {
		this.midlet = midlet;
		this.state = state;
	}
	
	/**
	 * The opening: it hands over to the MIDlet, which builds the game.
	 */
	public final void begin() {
		midlet.startGame();
	}
	
	public GameState(byte level) {
		settings = new RecordStorage("settings", 1);
		slots = new RecordStorage("slots", 2);
		// Level 3 reads "/res/level3.dat". If the tiles do not load, world stays null and update
		// and paint skip it.
		if (TileLoader.loadTiles(new StringBuffer("/res/level").append(level).append(".dat").toString())) {
			buildWorld();
		}
	}
	
	/**
	 * Static bodies from tileData, then one dynamic body per tileMap row, the first of them the
	 * carried piece.
	 */
	private void buildWorld() {
		world = new GameWorld(new Vec2(0, 30), 10, new QuadTree(10, 4));
		for (int i = 0; i < GameData.tileData.length; i++) {
			// Mass 0 makes every tileData body static.
			addBody(GameData.tileData[i], 0);
		}
		baseBodyCount = world.bodies.size();
		extraBodyCount = 0;
		for (int i = 0; i < GameData.tileMap.length; i++) {
			addBody(GameData.tileMap[i], 1);
		}
		// The first tileMap body is the carried piece, so tileMap needs at least one row.
		heroIndex = baseBodyCount;
		Body hero = world.bodies.get(heroIndex);
		hero.touchSource = true;
		heroOffsetX = hero.position.x;
		mode = 1;
		sliding = false;
		failed = false;
		touchRuleActive = false;
		GameData.frameCounter = 0;
		clearTouches();
	}
	
	private static void clearTouches() {
		touchedBodies.clear();
		for (int i = 0; i < touchMarks.length; i++) {
			touchMarks[i].active = false;
		}
	}
	
	/**
	 * Row: kind (0 box, 1 circle, 2 edge), x, y, width, height, angle in degrees. A box or circle
	 * is centred on (x, y), a circle's radius is the width, and an edge runs from (x, y) to
	 * (x + width, y + height).
	 */
	private void addBody(short[] row, float mass) {
		Shape shape;
		float x = row[1];
		float y = row[2];
		if (row[0] == 0) {
			shape = new Box(row[3], row[4]);
		} else if (row[0] == 1) {
			shape = new Circle(row[3]);
		} else {
			// LineBoxCollision measures along the edge from its body's position, so the edge starts there.
			shape = new Edge(new Vec2(), new Vec2(row[3], row[4]));
		}
		Body body = new Body(shape, mass);
		// Degrees to radians: 90 becomes π/2.
		body.place(x, y, (float) (row[5] * Math.PI / 180));
		world.bodies.add(body);
	}
	
	/**
	 * The touch rule is broken: the level is failed and stepping stops until FIRE builds it again.
	 */
	public static final void failTouchRule() {
		failed = true;
	}
	
	public static final boolean isBusy() {
		return quitting;
	}
	
	/**
	 * 0 plays, 1 shows the menu; either way the canvas is what the screen shows again.
	 */
	public final void setState(int state) {
		this.state = state;
		// The canvas becomes what the screen shows again, for example after the upload form.
		screen.displayable = this;
	}
	
	/**
	 * One frame: keeps a level that has arrived, moves the menu, steps the world while playing.
	 */
	public final synchronized void update() {
		// takeItem clears levelData when a download starts, so a non-null value while downloading
		// is the new level.
		if (downloading && levelData != null) {
			downloading = false;
			slots.saveRecord(levelData);
			slots.saveSlots();
			message = new StringBuffer("已下载：").append(levelName).toString();
		}
		// While the menu is shown, the world is not stepped.
		if (state == 1) {
			ScreenManager.update();
			return;
		}
		if (world == null || failed) {
			return;
		}
		world.step();
		GameData.frameCounter++;
		// Until the piece is released, the counter wraps once the offset passes the painted width
		// of 176 plus the radius. With offset 20 and radius 10, it wraps after 166.
		if (!sliding && heroOffsetX + GameData.frameCounter > 176 + world.bodies.get(heroIndex).shape.getRadius()) {
			GameData.frameCounter = 0;
		}
	}
	
	protected final synchronized void keyPressed(int keyCode) {
		if (state == 1) {
			menuKey(keyCode);
		} else if (keyCode == screen.leftSoftKey) {
			ScreenManager.state = 7;
			ScreenManager.active = true;
			ScreenManager.mode = 0;
			ScreenManager.transition(ScreenManager.target, -240, GameData.shapeData[2][0][1], (byte) 0);
			setState(1);
		} else if (keyCode != screen.rightSoftKey && getGameAction(keyCode) == FIRE && world != null) {
			// After a failure, FIRE rebuilds the level. Otherwise it releases the piece and arms
			// the touch rule with no earlier touches.
			if (failed) {
				buildWorld();
			} else {
				sliding = true;
				touchRuleActive = true;
				touchCount = 0;
				clearTouches();
			}
		}
	}
	
	private void menuKey(int keyCode) {
		if (keyCode == screen.rightSoftKey) {
			ScreenManager.active = false;
			ScreenManager.state = 0;
			setState(0);
			return;
		}
		// In the menu, the left soft key acts as FIRE.
		int action = (keyCode == screen.leftSoftKey) ? FIRE : getGameAction(keyCode);
		if (action == UP || action == DOWN) {
			// Adding MENU.length keeps the result non-negative: UP from 0 goes to 5.
			ScreenManager.mode = (ScreenManager.mode + MENU.length + (action == UP ? -1 : 1)) % MENU.length;
		} else if ((action == LEFT || action == RIGHT) && entryCount > 0) {
			// The same wrap applies to the level list: LEFT from 0 goes to the last entry.
			selectedEntry = (selectedEntry + entryCount + (action == LEFT ? -1 : 1)) % entryCount;
		} else if (action == FIRE) {
			takeItem(ScreenManager.mode);
		}
	}
	
	private void takeItem(int item) {
		if (item == 0) {
			selectedEntry = 0;
			new HttpTask(new StringBuffer(SERVER).append("list&appId=2").toString(), 0);
		} else if ((item == 1 || item == 3) && entryCount > 0) {
			String method = (item == 1) ? "download" : "rate";
			if (item == 1) {
				levelData = null;
				downloading = true;
			}
			new HttpTask(new StringBuffer(SERVER).append(method).append("&pointId=").append(entryIds[selectedEntry]).append("&appId=2").toString(), item == 1 ? 3 : 2);
		} else if (item == 2) {
			// The form is built once and reused.
			if (uploadForm == null) {
				uploadForm = new UploadForm();
			}
			screen.displayable = uploadForm.form;
			GameMidlet.display.setCurrent(uploadForm.form);
		} else if (item == 4) {
			GameMidlet.instance.link();
		} else if (item == 5) {
			// Settings are saved before the app quits.
			settings.save();
			GameMidlet.quitApp();
		}
	}
	
	protected final synchronized void paint(Graphics g) {
		GameData.fillRect(g, 0, 0, 176, 220, 0xFFFFFF);
		if (world != null) {
			for (int i = 0; i < world.bodies.size(); i++) {
				paintBody(g, world.bodies.get(i), i == heroIndex);
			}
			for (int i = 0; i < touchMarks.length; i++) {
				if (touchMarks[i].active) {
					GameData.fillRect(g, touchMarks[i].x - 2, touchMarks[i].y - 2, 5, 5, 0xFF0000);
				}
			}
		}
		if (failed) {
			GameData.drawOutlinedText(g, "失败", 88, 90, Graphics.TOP | Graphics.HCENTER, 0xFF0000, 0xFFFFFF, GameData.font);
		}
		if (message != null) {
			GameData.drawText(g, message, 88, 2, Graphics.TOP | Graphics.HCENTER, 0x000000, GameData.font, true);
		}
		if (state == 1) {
			paintMenu(g);
		}
	}
	
	private void paintBody(Graphics g, Body body, boolean hero) {
		int color = (body.invMass == 0) ? 0x606060 : (hero ? 0x2060E0 : 0xC08040);
		g.setColor(color);
		if (body.shape instanceof Circle) {
			float r = ((Circle) body.shape).radius;
			GameData.fillCircle(g, (int) (body.position.x - r), (int) (body.position.y - r), (int) (2 * r), color);
			return;
		}
		Vec2[] v = (body.shape instanceof Edge)
			? ((Edge) body.shape).getTransformedVertices(body.position, body.rotation)
			: ((Polygon) body.shape).getTransformedVertices(body.position, body.rotation);
		// An edge gives two ends and is drawn as a line; a polygon is filled as a fan of triangles
		// from v[0].
		if (v.length == 2) {
			GameData.drawThickLine(g, v[0], v[1]);
		}
		for (int i = 2; i < v.length; i++) {
			GameData.fillVertexTriangle(g, v[0], v[i - 1], v[i]);
		}
		for (int i = 0; i < v.length; i++) {
			// The vertices go back to ObjectPool once drawn.
			ObjectPool.release(v[i]);
		}
	}
	
	/**
	 * The menu page at ScreenManager's position, and below it the loaded level list with the
	 * selected level framed and its details under the list.
	 */
	private void paintMenu(Graphics g) {
		int x = ScreenManager.x;
		int y = ScreenManager.y;
		GameData.fillRoundRect(g, x + 28, y - 4, 120, MENU.length * MENU_LINE + 6, 10, 0x203040);
		for (int i = 0; i < MENU.length; i++) {
			GameData.drawText(g, MENU[i], x + 88, y + i * MENU_LINE, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF, GameData.font, true);
		}
		GameData.drawRect(g, x + 34, y + ScreenManager.mode * MENU_LINE - 2, 108, MENU_LINE - 2, 0xFFFF00);
		int top = y + MENU.length * MENU_LINE + 8;
		// The list shows three lines and keeps the selection in view. With 10 entries and entry 5
		// selected, entries 4 to 6 are shown; entry 9 shows 7 to 9.
		int first = Math.max(0, Math.min(selectedEntry - 1, entryCount - 3));
		for (int i = first; i < entryCount && i < first + 3; i++) {
			int line = top + (i - first) * GameData.lineHeight;
			GameData.drawText(g, entryNames[i], x + 88, line, Graphics.TOP | Graphics.HCENTER, 0x000000, GameData.font, true);
			if (i == selectedEntry) {
				GameData.drawRect(g, x + 20, line - 1, 136, GameData.lineHeight, 0x2060E0);
			}
		}
		if (entryCount > 0) {
			// The details go under the visible lines.
			GameData.drawText(g, entryDetails[selectedEntry], x + 88, top + Math.min(entryCount, 3) * GameData.lineHeight, Graphics.TOP | Graphics.HCENTER, 0x000000, GameData.font, true);
		}
	}
}
