/*
 * Static store of shared game state, tables and drawing helpers, reachable from any class;
 * UploadForm, for one, reads shapeData. Static blocks and field initializers run in text order, so
 * the first block's font, path table, level and frame counter exist before anything below uses
 * them. Every drawing helper except drawText with isResetClip false leaves the clip at the fixed
 * 0,0,176,220 rectangle, whatever clip the caller had set. fillVertexTriangle and drawThickLine
 * draw with whatever color g already has. The other helpers set their own color.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameData {
	public static Font font;
	public static int frameCounter;
	public static int lineHeight;
	public static float[][] pathPoints;
	
	public static int level;
	
	public static short[][] tileMap;
	public static short[][] tileData;
	public static short[][] layers;
	public static short[][] grid;
	
	static {
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		
		pathPoints = new float[][]{
			{81.606964f,	51.96768f,		0.5165261f  },
			{82.99383f,		51.28099f,		0.48928645f },
			{84.94368f,		52.27383f,		0.44504917f },
			{86.52557f,		52.897f,		0.4057282f  },
			{89.75326f,		53.6004f,		0.36015263f },
			{92.5606f,		54.94733f,		0.31977132f },
			{95.45927f,		56.15088f,		0.27897355f },
			{98.43926f,		57.20299f,		0.23781098f },
			{100.4898f,		58.096466f,		0.19633639f },
			{104.59946f,	58.82517f,		0.15460333f },
			{108.75621f,	59.38404f,		0.11266622f },
			{112.347206f,	59.72488f,		0.07659942f },
			{112.94762f,	59.769135f,		0.070580095f },
			{116.55813f,	59.95884f,		0.034429763f },
			{120.77973f,	60.015f,		-0.007785549f },
			{124.32741f,	59.92647f,		-0.043283224f },
			{128.64459f,	59.65906f,		-0.08653797f },
			{132.94153f,	59.20124f,		-0.12974703f },
			{136.14505f,	58.73489f,		-0.16211356f },
			{140.38315f,	57.95183f,		-0.20520182f },
			{142.57457f,	56.98773f,		-0.24819773f },
			{145.71016f,	56.846535f,		-0.29108426f },
			{148.78104f,	55.53256f,		-0.33384436f },
			{151.77867f,	54.05061f,		-0.37646115f },
			{154.69487f,	53.40591f,		-0.4189178f },
			{157.52188f,	52.604126f,		-0.4611978f },
			{160.25237f,	51.65135f,		-0.5032848f },
			{163.07924f,	50.62036f,		-0.524251f },	
		};
		
		GameData.level = 15;
		
		frameCounter = 0;
	}
	
	/**
	 * Loads the resource /res/<path>.png. If createImage throws IOException, it prints the full
	 * path and stack trace and returns null, so callers must handle a null image.
	 */
	public static Image loadImage(String path) {
		Image image = null;
		try {
			image = Image.createImage(new StringBuffer().append("/res/").append(path).append(".png").toString());
		} catch (IOException ex) {
			System.out.println(
				new StringBuffer()
				.append("create image error ")
				.append("/res/")
				.append(path)
				.append(".png")
				.toString()
			);
			ex.printStackTrace();
		}
		
		return image;
	}
	
	/**
	 * Five groups of int rows. In each group the first row has two values and the rest have four.
	 */
	public static final int[][][] shapeData = new int[][][]{
		{
			{30, 37},
			{29, 37, 147, 40},
			{47, 79, 159, 80},
			{40, 119, 159, 120},
			{47, 79, 159, 80},
			{40, 119, 159, 120},
			{53, 160, 165, 162},
		},
		{
			{31, 102},
			{38, 102, 154, 104},
			{31, 148, 154, 150},
		},
		{
			{13, 39},
			{17, 39, 164, 48},
			{24, 85, 177, 89},
			{31, 126, 171, 133},
			{23, 173, 158, 175},
			{44, 211, 147, 213},
			{29, 244, 173, 252},
		},
		{
			{28, 101},
			{31, 101, 160, 106},
			{33, 157, 160, 161},
		},
		{
			{35, 91},
			{54, 91, 134, 91},
			{38, 132, 134, 139},
			{52, 182, 134, 183},
		}
	};
	
	public static final int[][] spawnPoints = new int[][]{
		{42, 57},
		{24, 200},
		{101, 32},
		{101, 253},
	};
	
	public static final int[][] goalPoints = new int[][]{
		{30, 169},
		{75, 176},
		{122, 175},
		{172, 173},
	};
	
	/**
	 * Clips to exactly the rectangle being filled, then restores the fixed clip, so any clip the
	 * caller had is lost.
	 */
	public static final void fillRect(Graphics g, int x, int y, int w, int h, int c) {
		g.setClip(x, y, w, h);
		g.setColor(c);
		g.fillRect(x, y, w, h);
		g.setClip(0, 0, 176, 220);
	}

	public static final void drawRect(Graphics g, int x, int y, int w, int h, int c) {
		// Graphics.drawRect covers w+1 by h+1 pixels, so the clip is one pixel larger each way. A
		// clip of w by h would cut off the right and bottom edges.
		g.setClip(x, y, w + 1, h + 1);
		g.setColor(c);
		g.drawRect(x, y, w, h);
		g.setClip(0, 0, 176, 220);
	}

	public static final void fillRoundRect(Graphics g, int x, int y, int w, int h, int r, int c) {
		g.setClip(0, 0, 176, 220);
		g.setColor(c);
		// r is used for both the arc width and the arc height.
		g.fillRoundRect(x, y, w, h, r, r);
	}

	public static final void fillCircle(Graphics g, int x, int y, int r, int c) {
		g.setClip(0, 0, 176, 220);
		g.setColor(c);
		// fillArc takes a bounding box, so x,y is its top-left corner and r is the diameter.
		// fillCircle(g, 10, 10, 8, c) paints a disc 8 pixels across with its corner at 10,10.
		g.fillArc(x, y, r, r, 0, 360);
	}

	public static final void fillTriangle(Graphics g, int x1, int y1, int x2, int y2, int x3, int y3, int c) {
		g.setClip(0, 0, 176, 220);
		g.setColor(c);
		g.fillTriangle(x1, y1, x2, y2, x3, y3);
	}

	/**
	 * Skipping the clip reset lets a caller keep its own clip.
	 */
	public static final void drawText(Graphics g, String str, int x, int y, int anchor, int c, Font f, boolean isResetClip) {
		if (isResetClip) {
			g.setClip(0, 0, 176, 220);
		}
		// A null font keeps whatever font g already has.
		if (f != null) {
			g.setFont(f);
		}
		g.setColor(c);
		g.drawString(str, x, y, anchor);
	}
	
	public static final void drawOutlinedText(Graphics g, String str, int x, int y, int anchor, int c, int outline, Font f) {
		g.setClip(0, 0, 176, 220);
		if (f != null) {
			g.setFont(f);
		}
		// Four copies shifted one pixel right, left, down and up go first in the outline color, so
		// the main text drawn last sits on top of them.
		g.setColor(outline);
		g.drawString(str, x + 1, y, anchor);
		g.drawString(str, x - 1, y, anchor);
		g.drawString(str, x, y + 1, anchor);
		g.drawString(str, x, y - 1, anchor);
		g.setColor(c);
		g.drawString(str, x, y, anchor);
	}

	public static final void fillVertexTriangle(Graphics g, Vec2 a, Vec2 b, Vec2 c) {
		g.setClip(0, 0, 176, 220);
		// Uses the color already set on g. The int casts truncate coordinates toward zero.
		g.fillTriangle((int )a.x, (int )a.y, (int )b.x, (int )b.y, (int )c.x, (int )c.y);
	}
	
	public static final void drawThickLine(Graphics g, Vec2 a, Vec2 b) {
		g.setClip(0, 0, 176, 220);
		// Draws three parallel lines with endpoints shifted by -0.5, 0 and +0.5 before truncation.
		// Whether they hit distinct pixels depends on the fraction: x 10.7 gives 10, 10 and 11,
		// while x 10.2 gives 9, 10 and 10.
		g.drawLine((int )(a.x - 0.5F), (int )(a.y - 0.5F), (int )(b.x - 0.5F), (int )(b.y - 0.5F));
		g.drawLine((int )a.x, (int )a.y, (int )b.x, (int )b.y);
		g.drawLine((int )(a.x + 0.5F), (int )(a.y + 0.5F), (int )(b.x + 0.5F), (int )(b.y + 0.5F));
	}

	public static boolean isInRect(int x, int y, int l, int t, int r, int b) {
		// All four edges are inclusive: a point with x equal to r or y equal to b counts as
		// inside.
		if (x < l || x > r || y < t || y > b) {
			return false;
		}
		return true;
	}

	public static final String[] texts = new String[]{
		"       驱魔咒\n消耗：1\n驱除关卡中\n所有神灵",
		"       时控术\n消耗：2\n倒计时加快\n3秒钟",
		"       密咒弃\n消耗：2\n去除任意一个\n未落下的图腾",
		"       蛛神祭\n消耗：3\n结出蛛网,只能\n承载一个图腾",
	};
	
	/**
	 * Java zero-fills both arrays, so every entry starts false until other code sets it.
	 */
	public static final boolean[][] skillUnlocked = new boolean[3][10];
	public static final boolean[] flags = new boolean[6];
	
	static {
		// Must stay after the first static block, which assigns font. Placed above it, this line
		// would dereference a null font. One pixel is added to the font height.
		lineHeight = font.getHeight() + 1;
	}
	
	/**
	 * Counts the true entries among the ten in row btnIndex. btnIndex must be 0 to 2, or the array
	 * access throws ArrayIndexOutOfBoundsException.
	 */
	public static int countUnlocked(int btnIndex) {
		int unlocked = 0;
		for (int i = 0; i < 10; i++) {
			if (skillUnlocked[btnIndex][i] == true) {
				unlocked += 1;
			}
		}
		
		return unlocked;
	}
	
	/**
	 * Pixel width of a fixed label string in the shared font.
	 */
	public static int getLabelWidth() {
		return font.stringWidth("重 置");
	}
	
	public static int getFontHeight() {
		return font.getHeight();
	}
}
