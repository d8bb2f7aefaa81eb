import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.CommonInterface;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;

/**
 * Starts the real MIDlet in MicroEmulator, headless, and drives it with key presses as a player
 * would. GameCanvas keeps statics, so each test class runs in a JVM of its own.
 */
public final class GameDriver {
    /**
     * Negative codes are the emulated device's arrows, fire and soft keys; number keys are sent as
     * characters such as '5'.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    private GameDriver() {
    }

    public static GameCanvas start() throws Exception {
        // Record stores kept in memory start empty in each JVM; the 240 x 320 screen is the size
        // the tests' coordinates assume.
        Headless.main(new String[]{"--usesystemclassloader", "--rms", "memory", "--resizableDevice", "240", "320", "ActionMIDlet"});
        // The canvas is built on another thread, so wait for it.
        waitFor("the canvas", () -> ActionMIDlet.gameCanvas != null);
        return ActionMIDlet.gameCanvas;
    }

    /**
     * Closes the MIDlet as the host does (destroyApp, then back to its launcher list) and starts
     * it again from that list; the record stores stay.
     */
    public static GameCanvas restart() throws Exception {
        GameCanvas old = ActionMIDlet.gameCanvas;
        MIDletContext context = currentContext();
        // destroyApp first, then notifyDestroyed, in the order the host uses.
        context.getMIDletAccess().destroyApp(true);
        MIDletBridge.getMicroEmulator().notifyDestroyed(context);
        waitFor("the launcher", () -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
        // A new start loads the MIDlet's classes afresh; on the system class loader the statics
        // stay, so the canvas and the purchases kept in them are cleared as a fresh load has them.
        ActionMIDlet.gameCanvas = null;
        GameCanvas.saveData = null;
        ((CommonInterface) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        // The old canvas must not pass as the new one.
        waitFor("the new canvas", () -> ActionMIDlet.gameCanvas != old && ActionMIDlet.gameCanvas != null);
        return ActionMIDlet.gameCanvas;
    }

    /**
     * Pauses and resumes the MIDlet as the host does around a call, its calls made in the
     * MIDlet's context; the host shows the canvas again just after startApp returns.
     */
    public static void pauseAndResume() throws Exception {
        MIDletContext context = currentContext();
        // The pause and start calls run on this thread, so it takes the MIDlet's context first.
        MIDletBridge.setThreadMIDletContext(context);
        context.getMIDletAccess().pauseApp();
        context.getMIDletAccess().startApp();
        // Gives the host time to show the canvas again before keys are sent.
        Thread.sleep(500);
    }

    private static MIDletContext currentContext() {
        return MIDletBridge.getMIDletContext(MIDletBridge.getCurrentMIDlet());
    }

    /** Starts the MIDlet and passes the cover: the main menu is up and takes keys. */
    public static GameCanvas startToMenu() throws Exception {
        GameCanvas canvas = start();
        passCover(canvas);
        return canvas;
    }

    /** A key on the cover, once its title has slid in, leads to the main menu. */
    public static void passCover(GameCanvas canvas) throws Exception {
        // The cover takes a key only once introState reaches 5.
        waitFor("the cover's key prompt", () -> canvas.introState == 5);
        press('5');
        waitForMenu();
    }

    /** The menu takes keys once its images and music are loaded. */
    public static void waitForMenu() throws Exception {
        waitForState(2);
        waitFor("the menu music", () -> ActionMIDlet.gameCanvas.music != null);
        // A short settle so the first menu key is not lost.
        Thread.sleep(150);
    }

    /** Chooses menu entry 0 with the activation bought, then plays through the opening dialogue. */
    public static GameCanvas newGame() throws Exception {
        GameCanvas canvas = startToMenu();
        // Paid only while the new game starts, so later tests see the unpaid path.
        SmsSender.setPaid(true);
        press(FIRE);
        waitForState(8);
        // Each FIRE advances one line of the opening dialogue until it leaves state 8.
        while (canvas.state == 8) {
            press(FIRE);
        }
        waitForState(3);
        SmsSender.setPaid(false);
        return canvas;
    }

    /**
     * Writes a "continue" record as the game's save writes it, then chooses Continue: from the
     * main menu, or from a new start, or from a restart of a game that is running elsewhere.
     */
    public static GameCanvas continueAt(int map, int x, int keys) throws Exception {
        GameCanvas running = ActionMIDlet.gameCanvas;
        // No game yet: start one; on the menu: reuse it; in play: restart, which keeps the record
        // stores.
        GameCanvas canvas = running == null ? start() : running.state == 2 ? running : restart();
        if (canvas.state != 2) {
            passCover(canvas);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Ints in save order: area, map in area, x, y 192, then fixed stats, keys at index 14;
        // with 12 zero ints after, 39 ints or 156 bytes, x at bytes 8 to 11.
        int[] values = {map / 10, map % 10, x, 192, 1000, 15, 15, 16, 16, 1, 2, 2, 0, 8, keys,
                1, 1, 3, 1, 0, 0, 0, 0, 0, 0, 0, 0};
        for (int v : values) {
            out.writeInt(v);
        }
        out.write(new byte[12 * 4]);
        // false writes the "continue" record; true with null reads it back.
        ResourceLoader.accessRecordStore(false, bytes.toByteArray(), "continue");
        // DOWN moves the cursor from entry 0 to Continue.
        press(DOWN);
        press(FIRE);
        waitForState(3);
        return canvas;
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    public static void waitFor(String what, Condition condition) throws Exception {
        // Waits give up after 15 seconds, polling every 20 ms.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    public static void waitForState(int state) throws Exception {
        // The message shows the state when the wait began.
        waitFor("state " + state + " (now " + ActionMIDlet.gameCanvas.state + ")", () -> ActionMIDlet.gameCanvas.state == state);
    }

    /** Presses and releases a key, held for a few frames so the game loop sees it. */
    public static void press(int keyCode) throws Exception {
        // Held 120 ms, a few frames, so the game loop sees the press.
        hold(keyCode, 120);
    }

    public static void hold(int keyCode, long millis) throws Exception {
        ActionMIDlet.gameCanvas.keyPressed(keyCode);
        Thread.sleep(millis);
        ActionMIDlet.gameCanvas.keyReleased(keyCode);
        // A pause after release so the next press counts as a new one.
        Thread.sleep(60);
    }
}
