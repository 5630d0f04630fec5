/*
 * Shares one running game across tests, which run in name order, so each picks up the level as the
 * one before left it: b's failed drop is restarted before c drops again. Fields are read by
 * reflection through RunningGame.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Plays level 15 in the running MIDlet: the piece enters at x 14 and moves right one pixel a frame.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameRunTest {
    @BeforeClass
    public static void startGame() throws Exception {
        RunningGame.start();
    }

    private static void dropAt(int x) throws Exception {
        // A frame counter between x - 14 and x - 12 puts the piece at x to x + 2: dropAt(89) fires
        // in frames 75 to 77.
        assertTrue(RunningGame.waitUntil(() -> frame() >= x - 14 && frame() <= x - 12, 10000));
        RunningGame.pressAction(Canvas.FIRE);
    }

    private static int frame() throws Exception {
        return (Integer) RunningGame.get("unnamed.GameData", "frameCounter");
    }

    private static boolean failed() throws Exception {
        return (Boolean) RunningGame.get("unnamed.GameState", "failed");
    }

    @Test
    public void a_startShowsTheRunningGameCanvas() throws Exception {
        assertEquals("unnamed.GameState", RunningGame.current().getClass().getName());
        assertTrue((Boolean) RunningGame.get("unnamed.GameState", "running"));
        assertEquals(176, RunningGame.current().getWidth());
        assertEquals(220, RunningGame.current().getHeight());
        // The frame counter must move within 300 ms, showing the game loop runs.
        int before = frame();
        Thread.sleep(300);
        assertTrue(frame() != before);
    }

    @Test
    public void b_landingOnTheGroundBreaksTheTouchRuleAndFireRestarts() throws Exception {
        dropAt(89);
        assertTrue(RunningGame.waitUntil(() -> failed(), 8000));
        Object box = RunningGame.body(5);
        float y = RunningGame.y(box);
        // Once failed is set, body 5 must not move, as the world stops stepping.
        Thread.sleep(300);
        assertEquals("stepping stops", y, RunningGame.y(box), 0f);

        RunningGame.pressAction(Canvas.FIRE);
        // Fire restarts the level: failed clears and the frame counter starts again below 30.
        assertTrue(RunningGame.waitUntil(() -> !failed() && frame() < 30, 2000));
        assertFalse((Boolean) RunningGame.get("unnamed.GameState", "sliding"));
    }

    @Test
    public void c_pieceDroppedOnTheSmallBoxComesToRestLower() throws Exception {
        dropAt(156);
        Object hero = RunningGame.body(3);
        // The hero, body 3, first passes y 140, then settles at 145 on the small box without
        // failing, with touchCount 1.
        assertTrue(RunningGame.waitUntil(() -> RunningGame.y(hero) > 140, 8000));
        Thread.sleep(500);
        assertEquals(145, RunningGame.y(hero), 1f);
        assertFalse(failed());
        assertEquals(1, RunningGame.get("unnamed.GameState", "touchCount"));
        assertEquals("the stacked boxes stand", 174, RunningGame.y(RunningGame.body(5)), 1f);
    }

    @Test
    public void d_tileLoaderReadsTheLevelAndRefusesAMissingFile() throws Exception {
        // TileLoader must come from the emulator's loader; a missing resource returns false, level
        // 15 returns true and leaves four rows in tileMap.
        Class<?> loader = RunningGame.midlet.getClass().getClassLoader().loadClass("unnamed.TileLoader");
        java.lang.reflect.Method load = loader.getMethod("loadTiles", String.class);
        assertFalse((Boolean) load.invoke(null, "/res/missing.dat"));
        assertTrue((Boolean) load.invoke(null, "/res/level15.dat"));
        assertEquals(4, ((short[][]) RunningGame.get("unnamed.GameData", "tileMap")).length);
    }
}
