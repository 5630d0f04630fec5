/*
 * Starts the level server on a free port, points the JVM's HTTP proxy at it and opens the menu.
 * Tests then run in name order over one shared game: uploads, the level list and its detail line,
 * a download, a rating, a rating with the server gone, and quit. The list expects both uploads,
 * the download the first uploaded name, and after the server is destroyed every later request
 * fails.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.ServerSocket;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The menu and the online levels, against the server stand-in in stubs/, reached through the
 * JVM's proxy setting as the README's start command does.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineMenuTest {
    private static Process server;
    private static int port;

    @BeforeClass
    public static void startServerAndGame() throws Exception {
        // Port 0 lets the system choose a free port; closing the probe at once leaves it for the
        // server to bind.
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Runs the server source with this JVM's own launcher; merging its error output makes a
        // failed start appear as the first line read.
        server = new ProcessBuilder(java, "stubs/LevelServer.java", String.valueOf(port)).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        assertTrue(out.readLine().contains("listening"));
        // Keeps draining the server's output into the test log so it cannot stall on a full pipe.
        new Thread(() -> out.lines().forEach(System.out::println)).start();
        // The game's HTTP requests now go to the local server whatever host they name.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        RunningGame.start();
        RunningGame.press(-6);
        assertTrue(RunningGame.waitUntil(() -> (Boolean) RunningGame.get("unnamed.ScreenManager", "active"), 5000));
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    /**
     * Waits for the game canvas in state 1, steps DOWN until mode equals item, waiting up to 2 s
     * for each move, then presses FIRE.
     */
    private static void choose(int item) throws Exception {
        assertTrue(RunningGame.waitUntil(() -> RunningGame.current() instanceof Canvas
                && (Integer) RunningGame.get(RunningGame.game(), "state") == 1, 5000));
        for (int mode; (mode = (Integer) RunningGame.get("unnamed.ScreenManager", "mode")) != item; ) {
            RunningGame.pressAction(Canvas.DOWN);
            final int before = mode;
            // The wait's result is ignored: if mode has not moved in 2 s, the loop presses DOWN
            // again.
            RunningGame.waitUntil(() -> (Integer) RunningGame.get("unnamed.ScreenManager", "mode") != before, 2000);
        }
        RunningGame.pressAction(Canvas.FIRE);
    }

    private static void assertAlert(String text) throws Exception {
        assertTrue(text, RunningGame.waitUntil(() -> RunningGame.current() instanceof Alert
                && text.equals(((Alert) RunningGame.current()).getString()), 10000));
    }

    private static void upload(String... fields) throws Exception {
        choose(2);
        assertTrue(RunningGame.waitUntil(() -> RunningGame.current() instanceof Form, 5000));
        Form form = (Form) RunningGame.current();
        // Values fill the form's fields in order; upload() with none submits the fields as the
        // form holds them.
        for (int i = 0; i < fields.length; i++) {
            ((TextField) form.get(i)).setString(fields[i]);
        }
        Object uploadForm = RunningGame.get(RunningGame.game(), "uploadForm");
        RunningGame.display().commandAction((Command) RunningGame.get(uploadForm, "uploadCommand"), form);
        assertAlert("上传成功");
        // The form must come back after the alert before Back is sent.
        assertTrue(RunningGame.waitUntil(() -> RunningGame.current() == form, 5000));
        RunningGame.display().commandAction((Command) RunningGame.get(uploadForm, "backCommand"), form);
    }

    @Test
    public void a_menuOpensAndUploadsAreStored() throws Exception {
        assertEquals(7, RunningGame.get("unnamed.ScreenManager", "state"));
        // The name holds a space, '&' and non-ASCII text and the detail an '=', which a request
        // must encode; the list below must return them unchanged.
        upload("新 关卡&二", "好玩=1", "玩家");
        upload();
        assertEquals("Back returns to the menu on upload", 2, RunningGame.get("unnamed.ScreenManager", "mode"));

        choose(0);
        assertTrue(RunningGame.waitUntil(() -> (Integer) RunningGame.get("unnamed.GameState", "entryCount") == 2, 10000));
        assertArrayEquals(new String[] {"新 关卡&二", "xxx"}, (String[]) RunningGame.get("unnamed.GameState", "entryNames"));
        // Each detail joins the second and third uploaded fields with " / ".
        assertArrayEquals(new String[] {"好玩=1 / 玩家", "good / xxx"}, (String[]) RunningGame.get("unnamed.GameState", "entryDetails"));
    }

    /** The black (text) pixels of the line under the list, as the canvas paints them. */
    private static String detailLine() throws Exception {
        Image image = Image.createImage(176, 220);
        Method paint = RunningGame.game().getClass().getDeclaredMethod("paint", Graphics.class);
        paint.setAccessible(true);
        paint.invoke(RunningGame.game(), image.getGraphics());
        int lineHeight = (Integer) RunningGame.get("unnamed.GameData", "lineHeight");
        // Offset below the page's y: with y 0 and lineHeight 12 the band covers rows 140 to 151.
        int top = (Integer) RunningGame.get("unnamed.ScreenManager", "y") + 6 * 18 + 8 + 2 * lineHeight;
        int[] rgb = new int[176 * lineHeight];
        image.getRGB(rgb, 0, 176, 0, top, 176, lineHeight);
        StringBuilder black = new StringBuilder();
        for (int i = 0; i < rgb.length; i++) {
            // Alpha is masked off so only RGB black counts; each index is row * 176 + column
            // within the band.
            if ((rgb[i] & 0xFFFFFF) == 0) {
                black.append(i).append(' ');
            }
        }
        return black.toString();
    }

    @Test
    public void a_theFramedLevelsDetailShowsUnderTheListAndFollowsTheFrame() throws Exception {
        // Waits for the slide to end so the page is painted at its final x.
        assertTrue(RunningGame.waitUntil(() -> RunningGame.get("unnamed.ScreenManager", "x")
                .equals(RunningGame.get("unnamed.ScreenManager", "target")), 5000));
        String first = detailLine();
        RunningGame.pressAction(Canvas.RIGHT);
        assertTrue(RunningGame.waitUntil(() -> (Integer) RunningGame.get(RunningGame.game(), "selectedEntry") == 1, 2000));
        String second = detailLine();
        RunningGame.pressAction(Canvas.LEFT);
        // LEFT puts the framed entry back to 0 for the tests that follow.
        assertTrue(RunningGame.waitUntil(() -> (Integer) RunningGame.get(RunningGame.game(), "selectedEntry") == 0, 2000));
        assertFalse(first.isEmpty());
        assertFalse(second.isEmpty());
        assertFalse(first.equals(second));
    }

    @Test
    public void b_downloadKeepsTheLevelInASlotAndShowsItsName() throws Exception {
        choose(1);
        // Item 1 downloads the first uploaded level into slot 0, leaving slot 1 free.
        assertTrue(RunningGame.waitUntil(() -> String.valueOf(RunningGame.get(RunningGame.game(), "message")).contains("新 关卡"), 10000));
        assertEquals(1, ((byte[]) RunningGame.get("unnamed.RecordStorage", "slotFlags"))[0]);
        assertEquals(0, ((byte[]) RunningGame.get("unnamed.RecordStorage", "slotFlags"))[1]);
    }

    @Test
    public void c_rateShowsSuccess() throws Exception {
        choose(3);
        assertAlert("评价成功");
    }

    @Test
    public void e_withTheServerStoppedAnActionShowsConnectionFailed() throws Exception {
        server.destroy();
        // Waiting for the process to end ensures the port no longer answers before item 3 is
        // chosen.
        server.waitFor();
        choose(3);
        assertAlert("连接失败");
    }

    @Test
    public void f_quitSavesTheSettingsAndStopsTheGame() throws Exception {
        // Brightness is 4 before quitting and 0 after, so reading 4 back proves quit saved it: a
        // RecordStorage for "settings" with 1 loads the stored values into GameState.
        RunningGame.set("unnamed.GameState", "brightness", 4);
        choose(5);
        assertTrue(RunningGame.waitUntil(() -> (Boolean) RunningGame.get("unnamed.GameState", "quitting"), 5000));
        assertFalse((Boolean) RunningGame.get("unnamed.GameState", "running"));
        RunningGame.set("unnamed.GameState", "brightness", 0);
        RunningGame.midlet.getClass().getClassLoader().loadClass("unnamed.RecordStorage")
                .getConstructor(String.class, int.class).newInstance("settings", 1);
        assertEquals(4, RunningGame.get("unnamed.GameState", "brightness"));
    }
}
