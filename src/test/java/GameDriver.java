import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator, headless, and drives it with key presses as a player
 * would. GameCanvas keeps statics, so each test class runs in a JVM of its own.
 */
public final class GameDriver {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    private GameDriver() {
    }

    public static GameCanvas start() throws Exception {
        Headless.main(new String[]{"--usesystemclassloader", "--rms", "memory", "--resizableDevice", "240", "320", "ActionMIDlet"});
        waitFor("the canvas", () -> ActionMIDlet.gameCanvas != null);
        return ActionMIDlet.gameCanvas;
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    public static void waitFor(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    public static void waitForState(int state) throws Exception {
        waitFor("state " + state + " (now " + ActionMIDlet.gameCanvas.state + ")", () -> ActionMIDlet.gameCanvas.state == state);
    }

    /** Presses and releases a key, held for a few frames so the game loop sees it. */
    public static void press(int keyCode) throws Exception {
        hold(keyCode, 120);
    }

    public static void hold(int keyCode, long millis) throws Exception {
        ActionMIDlet.gameCanvas.keyPressed(keyCode);
        Thread.sleep(millis);
        ActionMIDlet.gameCanvas.keyReleased(keyCode);
        Thread.sleep(60);
    }
}
