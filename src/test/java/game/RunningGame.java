/*
 * Later start calls return at once, so every test class in the JVM shares one game. Static fields
 * are reached by class name through the MIDlet's loader, instance fields through the object's own
 * class, and keys go straight to DisplayAccess.
 */
package game;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts main.GameMidlet in MicroEmulator, headless, once per JVM, and reaches into the MIDlet's
 * classes, which live in the emulator's class loader, by reflection.
 */
final class RunningGame {
    static MIDlet midlet;

    static void start() throws Exception {
        if (midlet != null) {
            return;
        }
        new Thread(() -> Headless.main(new String[] {"main.GameMidlet"})).start();
        // The check throws until the emulator has set its bridge and display, and waitUntil counts
        // a throw as not yet.
        waitUntil(() -> MIDletBridge.getCurrentMIDlet() != null && MIDletBridge.getMIDletAccess() != null
                && current() != null && current().getClass().getName().equals("unnamed.GameState"), 20000);
        midlet = MIDletBridge.getCurrentMIDlet();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        DisplayAccess access = display();
        return access == null ? null : access.getCurrent();
    }

    static Object game() throws Exception {
        return get("main.GameMidlet", "game");
    }

    static Object get(String className, String field) throws Exception {
        // Loading by name from the MIDlet's loader reaches the game's own statics; the same class
        // seen through the test's loader would be a separate class with separate statics.
        return field(midlet.getClass().getClassLoader().loadClass(className), field).get(null);
    }

    static void set(String className, String field, Object value) throws Exception {
        field(midlet.getClass().getClassLoader().loadClass(className), field).set(null, value);
    }

    static Object get(Object target, String field) throws Exception {
        return field(target.getClass(), field).get(target);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        // Walks up the superclasses so inherited and private fields are found; none anywhere
        // throws NoSuchFieldException.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** The world's body i, through BodyContainer's list. */
    static Object body(int i) throws Exception {
        // The world's bodies field is a container whose own bodies field is the Vector indexed
        // here.
        Object bodies = get(get(game(), "world"), "bodies");
        return ((java.util.Vector<?>) get(bodies, "bodies")).elementAt(i);
    }

    static float y(Object body) throws Exception {
        return field(get(body, "position").getClass(), "y").getFloat(get(body, "position"));
    }

    static void press(int keyCode) {
        display().keyPressed(keyCode);
    }

    static void pressAction(int gameAction) {
        // Maps a game action to the current canvas's key code, so the current displayable must be
        // a Canvas.
        press(((Canvas) current()).getKeyCode(gameAction));
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Polls every 10 ms until the condition holds or millis pass, returning false on timeout.
     */
    static boolean waitUntil(Condition condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            try {
                if (condition.holds()) {
                    return true;
                }
            } catch (Exception e) {
                // not ready yet
            }
            Thread.sleep(10);
        }
        return false;
    }
}
